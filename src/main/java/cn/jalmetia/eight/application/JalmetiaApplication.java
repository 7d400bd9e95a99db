/*
 * Holds app-wide state built once at startup from a server-style configuration. onCreate stores
 * the instance, starts the push SDK and the image loader, then initApplication loads a Config and
 * fills the column list, news list, bottom tab list and "more" grid list that activities read
 * through the getters. The two menu builders map each menu's trimmed name against string resources
 * to pick drawables and a target activity class. They also set the phone number and map
 * coordinates as a side effect. Activities register and unregister themselves in activityList so
 * exit() can close every open screen at once.
 */
package cn.jalmetia.eight.application;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.dianzhi.eightgrid_18177.R;
import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.bean.Config;
import cn.jalmetia.eight.bean.News;
import cn.jalmetia.eight.bean.TabMenu;
import cn.jalmetia.eight.ui.ApnListActivity;
import cn.jalmetia.eight.ui.LoginActivity;
import cn.jalmetia.eight.ui.JalmetiaServiceActivity;
import cn.jalmetia.eight.ui.QiYeMapActivity;
import cn.jalmetia.eight.ui.SearchActivity;
import cn.jalmetia.eight.ui.TabAboutActivity;
import cn.jalmetia.eight.ui.TabCollectionActivity;
import cn.jalmetia.eight.ui.TabLeaveMessageActivity;
import cn.jalmetia.eight.ui.TabNavigationActivity;
import cn.jalmetia.eight.ui.UserCenterActivity;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.PrefHelper;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JalmetiaApplication extends Application {

	private Config config;
	private List<News> newsList;
	private ArrayList<TabMenu> menuList;
	private ArrayList<TabMenu> moreList;
	private List<Column> columnList;
	private String phone;
	/**
	 * Overwritten by setLaLo, which reads la from JSON key "x" and lo from key "y"; these defaults
	 * stay when no map menu is configured or when parsing fails.
	 */
	private Double la = 36.909230;// 默认的参数，后期如果在getconfig中返回时将会改变。
	private Double lo = 116.397428;
	/**
	 * Stays 0 unless the config carries a non-empty guide list, in which case it holds that list's
	 * size.
	 */
	private int guideNum = 0;
	/**
	 * One drawable id per bottom tab, indexed by the menu's position 0 to 2 in the config list; a
	 * slot stays 0 when that menu's name matches none of the known labels.
	 */
	private int[] composers = new int[3];

	/**
	 * Returns the running application, which onCreate stores. It is created here only when the field
	 * is still null.
	 */
	public static JalmetiaApplication getInstance() {
		if (null == instance) {
			instance = new JalmetiaApplication();
		}
		return instance;
	}

	private static JalmetiaApplication instance;
	
	/**
	 * Activities are appended when created and removed when destroyed, so exit() finishes only the
	 * ones still open.
	 */
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Walks from the last-added activity back to the first, so the newest screens are finished
	 * before the older ones beneath them.
	 */
	public void exit() {
		int size = activityList.size();
		for (int i = size - 1; i >= 0; i--) {
			activityList.get(i).finish();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any initialisation so that code reached from initApplication which calls
		// getInstance() gets this object and not a new one.
		instance = this;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// The image loader is configured before the config is read, so image requests made while
		// menus and news are built find it ready.
		initImageLoad();
		initApplication();
	}

	/**
	 * Allows five loader threads at priority NORM_PRIORITY - 2 (3 on the 1-10 scale), a
	 * 15,000,000-byte memory cache and a 50,000,000-byte disc cache, and keeps only one decoded
	 * size of each image in memory.
	 */
	private void initImageLoad() {
		// 创建ImageLoader配置参数
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(15 * 1000000).discCacheSize(50 * 1000000)
				.denyCacheImageMultipleSizesInMemory().build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(configuration);

	}

	// 初始化app的数据
	private void initApplication() {
		// Starts as an empty list so getColumnList() is not null if reading the config throws; it
		// is then replaced by whatever config.getColumns() returns.
		columnList = new ArrayList<Column>();
		Log.i("tag", "initApplication-------->");
		// Any exception stops the remaining steps. For example, a config without client info fails
		// at the keyword line, so prefs are not written and menuList and moreList stay null.
		try {
			config = JalmetiaUtils.getInstance(this).getConfig();
			columnList = config.getColumns();
			setNewsList(config.getNewsList());
			PrefHelper.setClientKeyword(this, config.getClientInfo()
					.getKeyword());
			// The site id is trimmed before storing, the keyword is stored as given.
			PrefHelper.setSiteId(this, config.getClientInfo().getSiteId()
					.trim());
			// The first-init flag is cleared only after the config, news and both pref values were
			// read without error.
			PrefHelper.setIsFirstInit(this, false);
			// Bottom tabs are built before the more list. When both contain a call or map entry,
			// the later one's phone or coordinates overwrite the earlier.
			buildTabBottomItem();
			buildMoreItem();
			if (config.getGuides() != null && config.getGuides().size() > 0) {
				this.setGuideNum(config.getGuides().size());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 前三个菜单作为底部标签
	private void buildTabBottomItem() {
		PrefHelper.getUserName(this);
		PrefHelper.getUserPassword(this);
		menuList = new ArrayList<TabMenu>();
		List<TabMenu> tempList = config.getMenus();
		// Drops entries named as the feedback label so that entry cannot take one of the three
		// bottom slots.
		for (int i = 0; i < tempList.size(); i++) {
			TabMenu menu = tempList.get(i);
			if (getString(R.string.tab_menu_feedback).equals(
					menu.getName().trim())) {
				tempList.remove(i);
			}
		}

		// Takes exactly the first three remaining entries; a list with fewer than three throws
		// IndexOutOfBoundsException, which initApplication's catch absorbs.
		for (int i = 0; i < 3; i++) {
			TabMenu menu = tempList.get(i);
			Log.i("tag", "menu.getName()--------->" + menu.getName());
			// Entries with a null name are neither configured nor added, so menuList can hold
			// fewer than three tabs and the matching composers slot stays 0.
			if (menu.getName() != null) {
				// The checks are independent ifs. A match sets the selected and normal drawables,
				// the activity to open and the composers icon, and resets the name to the resource
				// text, removing any surrounding whitespace from the config.
				if (getString(R.string.tab_menu_navigation).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_navigation_selected_item);
					menu.setMenuNormalId(R.drawable.tab_navigation_normal_item);
					menu.setInstance(TabNavigationActivity.class);
					menu.setName(getString(R.string.tab_menu_navigation));
					composers[i] = R.drawable.composer_nav_selecter;
				}
				if (getString(R.string.tab_menu_member).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_member_selected_item);
					menu.setMenuNormalId(R.drawable.tab_member_normal_item);
					menu.setInstance(UserCenterActivity.class);
					menu.setName(getString(R.string.tab_menu_member));
					composers[i] = R.drawable.composer_usercenter_selecter;
				}
				if (getString(R.string.tab_menu_message).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_message_selected_item);
					menu.setMenuNormalId(R.drawable.tab_message_normal_item);
					menu.setInstance(TabLeaveMessageActivity.class);
					menu.setName(getString(R.string.tab_menu_message));
					composers[i] = R.drawable.composer_leavemessage_selecter;
				}
				if (getString(R.string.tab_menu_search).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_search_selected_item);
					menu.setMenuNormalId(R.drawable.tab_search_normal_item);
					menu.setInstance(SearchActivity.class);
					menu.setName(getString(R.string.tab_menu_search));
					composers[i] = R.drawable.composer_search_selecter;
				}
				if (getString(R.string.tab_menu_about).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_about_selected_item);
					menu.setMenuNormalId(R.drawable.tab_about_normal_item);
					menu.setInstance(TabAboutActivity.class);
					menu.setName(getString(R.string.tab_menu_about));
					composers[i] = R.drawable.composer_aboutus_selecter;
				}
				if (getString(R.string.tab_menu_service).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_service_selected_item);
					menu.setMenuNormalId(R.drawable.tab_service_normal_item);
					menu.setInstance(JalmetiaServiceActivity.class);
					menu.setName(getString(R.string.tab_menu_service));
					composers[i] = R.drawable.composer_yilianservice_selecter;
				}
				if (getString(R.string.tab_menu_collection).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_collection_selected_item);
					menu.setMenuNormalId(R.drawable.tab_collection_normal_item);
					menu.setInstance(TabCollectionActivity.class);
					menu.setName(getString(R.string.tab_menu_collection));
					composers[i] = R.drawable.composer_collect_selecter;
				}
				if (getString(R.string.more_code_lable).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_code_selected_item);
					menu.setMenuNormalId(R.drawable.tab_code_normal_item);
					menu.setInstance(CaptureActivity.class);
					composers[i] = R.drawable.composer_code_selecter;
				}

				// The call tab opens no activity; its number comes from the menu's config JSON key
				// "tel".
				if (getString(R.string.more_call_lable).equals(
						menu.getName().trim())) {

					menu.setMenuId(R.drawable.tab_call_selected_item);
					menu.setMenuNormalId(R.drawable.tab_call_normal_item);
					menu.setInstance(null);
					setPhone(menu.getConfig());
					composers[i] = R.drawable.composer_call_selecter;
				}
				if (getString(R.string.more_map_lable).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.tab_map_selected_item);
					menu.setMenuNormalId(R.drawable.tab_map_normal_item);
					menu.setInstance(QiYeMapActivity.class);
					setLaLo(menu.getConfig());
					composers[i] = R.drawable.composer_map_selecter;
				}
				// An entry whose name matches no label is still added, keeping whatever drawables
				// and target the TabMenu already had.
				menuList.add(menu);
			}
		}
	}

	/**
	 * Returns the field array itself, so writes into it by callers change the icons every other
	 * caller sees.
	 */
	public int[] getComposers() {
		return composers;
	}

	public void setComposers(int[] composers) {
		this.composers = composers;
	}

	private void buildMoreItem() {
		// Login state is read once here. The member and collection entries keep the target chosen
		// now until the list is rebuilt.
		String name = PrefHelper.getUserName(this);
		String pass = PrefHelper.getUserPassword(this);
		moreList = new ArrayList<TabMenu>();
		List<TabMenu> tempList = config.getMenus();
		// Covers entries from index 3 onward. Unlike the bottom tabs, an entry whose name matches
		// no label is left out, and a name that appears twice is added twice.
		for (int i = 3; i < tempList.size(); i++) {
			TabMenu menu = tempList.get(i);

			if (menu.getName() != null) {
				if (getString(R.string.tab_menu_navigation).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_nav_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_nav_selected);
					menu.setInstance(TabNavigationActivity.class);
					moreList.add(menu);
				}
				if (getString(R.string.more_map_lable).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_map_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_map_selected);
					menu.setInstance(QiYeMapActivity.class);
					setLaLo(menu.getConfig());
					moreList.add(menu);
				}
				if (getString(R.string.tab_menu_member).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_usercenter_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_usercenter_selected);
					// Either value being an empty string sends the user to LoginActivity instead;
					// a null value does not equal "" and so counts as logged in.
					if (!"".equals(name) && !"".equals(pass)) {
						menu.setInstance(UserCenterActivity.class);
					} else {
						menu.setInstance(LoginActivity.class);
					}
					moreList.add(menu);
				}
				if (getString(R.string.tab_menu_message).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_leavemessage_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_leavemessage_selected);
					menu.setInstance(TabLeaveMessageActivity.class);
					moreList.add(menu);
				}
				if (getString(R.string.tab_menu_search).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_search_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_search_selected);
					menu.setInstance(SearchActivity.class);
					moreList.add(menu);
				}
				if (getString(R.string.tab_menu_about).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_aboutus_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_aboutus_selected);
					menu.setInstance(TabAboutActivity.class);
					moreList.add(menu);
				}
				if (getString(R.string.tab_menu_service).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_yilian_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_yilian_selected);
					menu.setInstance(JalmetiaServiceActivity.class);
					moreList.add(menu);
				}
				if (getString(R.string.tab_menu_collection).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_collect_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_collect_selected);
					if (!"".equals(name) && !"".equals(pass)) {
						menu.setInstance(TabCollectionActivity.class);
					} else {
						menu.setInstance(LoginActivity.class);
					}
					moreList.add(menu);
				}
				if (getString(R.string.more_code_lable).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_code_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_code_selected);
					menu.setInstance(CaptureActivity.class);
					moreList.add(menu);
				}
				Log.i("tag", "------------>" + menu.getName());
				// Share opens no activity, leaving the click handler to act on the null target.
				if (getString(R.string.more_share_lable).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_share_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_share_selected);
					menu.setInstance(null);
					moreList.add(menu);
				}
				if (getString(R.string.more_call_lable).equals(
						menu.getName().trim())) {
					menu.setMenuId(R.drawable.home_popview_griditem_call_selector);
					menu.setMenuNormalId(R.drawable.home_popview_griditem_call_selected);
					menu.setInstance(null);
					setPhone(menu.getConfig());
					moreList.add(menu);
				}

			}
		}
		// 推送通知和检查更新为本地配置
		TabMenu checkMenu = new TabMenu();
		checkMenu.setInstance(null);
		checkMenu.setMenuId(R.drawable.home_popview_griditem_check_selector);
		checkMenu
				.setMenuNormalId(R.drawable.home_popview_griditem_check_selected);
		checkMenu.setName(getString(R.string.more_check_lable));
		TabMenu pushMenu = new TabMenu();
		pushMenu.setInstance(ApnListActivity.class);
		pushMenu.setMenuId(R.drawable.home_popview_griditem_push_selector);
		pushMenu.setMenuNormalId(R.drawable.home_popview_griditem_push_selected);
		pushMenu.setName(getString(R.string.more_push_lable));
		moreList.add(checkMenu);
		moreList.add(pushMenu);
	}

	public ArrayList<TabMenu> getMoreList() {
		return moreList;
	}

	public void setMoreList(ArrayList<TabMenu> moreList) {
		this.moreList = moreList;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public List<News> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	public ArrayList<TabMenu> getMenuList() {
		return menuList;
	}

	public void setMenuList(ArrayList<TabMenu> menuList) {
		this.menuList = menuList;
	}

	public List<Column> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Column> columnList) {
		this.columnList = columnList;
	}

	/**
	 * Returns false when name exactly equals (untrimmed) some bottom tab's name, true otherwise;
	 * throws NullPointerException if menuList was never built.
	 */
	public boolean isMenu(String name) {
		boolean result = true;
		for (TabMenu t : menuList) {

			if (t.getName().equals(name)) {
				result = false;
			}
		}
		return result;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Expects a JSON object such as {"tel":"123"}, which sets phone to "123". Null input,
	 * malformed JSON or a missing "tel" key leave the previous number in place.
	 */
	public void setPhone(String phone) {
		if (phone != null) {

			try {
				JSONObject jsonObject = new JSONObject(phone);
				this.phone = jsonObject.getString("tel");
				Log.i("tag", "this.phone ----->" + phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Double getLa() {
		return la;
	}

	/**
	 * Blank input is ignored. {"x":36.9,"y":116.4} gives la 36.9 and lo 116.4. Because lo is
	 * assigned first, JSON with "y" but no "x" changes lo and leaves la at its old value.
	 */
	public void setLaLo(String json) {
		if (json != null && !"".equals(json.trim())) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				this.lo = jsonObject.getDouble("y");
				this.la = jsonObject.getDouble("x");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Double getLo() {
		return lo;
	}

	public int getGuideNum() {
		return guideNum;
	}

	/**
	 * Called by initApplication only for a non-empty guide list, so zero here means no guides were
	 * supplied.
	 */
	public void setGuideNum(int guideNum) {
		this.guideNum = guideNum;
	}

}
