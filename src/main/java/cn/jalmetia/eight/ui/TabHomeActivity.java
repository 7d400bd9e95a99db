/*
 * Hosts the app's bottom navigation: a TabHost whose tabs open the shopping page, a more page and
 * up to three activities from the application's menu list, with custom TextView buttons doing the
 * switching. onCreate calls initView, which reads menus from JalmetiaApplication, registers the
 * tabs, and then selects the tab given by the "toFlag" extra. Button clicks run through
 * setBtnBackGround, which highlights the chosen button, resets the others and dials the shop when
 * that menu is the call entry, then change tab by tag. The more button opens a popup grid whose
 * item clicks dispatch by title, and the back key asks before exiting the application.
 */
package cn.jalmetia.eight.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.adapter.BottomMoreMenuAdapter;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.bean.TabMenu;
import cn.jalmetia.eight.utils.PrefHelper;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * @Description: 底部导航标签显示页面
 * 
 * 
 */
public class TabHomeActivity extends TabActivity {

	private TabHost tabHost;
	private TextView commonOneBtn, commonTwoBtn, commonThreeBtn, homeBtn,commonMiddleBTn;
	private ImageButton moreBtn;
	private GridView gridView;
	/**
	 * moreItemList feeds the popup grid; menuList supplies the three configurable buttons and must
	 * hold at least three entries, since indexes 0 to 2 are read without checks.
	 */
	private ArrayList<TabMenu> moreItemList, menuList;
	/**
	 * Rebuilt on each showPopupWindow call and set back to null once an item is chosen.
	 */
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private LinearLayout group;

	/**
	 * Names of moreItemList in the same order, so a grid position indexes both arrays alike.
	 */
	private String[] title;
	private int toFlag;// 记录到达哪个tabactivity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_bottom);
		// A missing extra gives 0, so the home tab is the default; a value outside 0 to 4 changes
		// no tab and highlights no button.
		toFlag = getIntent().getIntExtra("toFlag", 0);
		// Must run before the switch, because the tags used below exist only after setupIntent has
		// added the tabs.
		initView();
		switch (toFlag) {
		case 0:
			tabHost.setCurrentTabByTag("home_tab");
			setBtnBackGround(R.id.table_home_btn);
			break;
		case 1:
			tabHost.setCurrentTabByTag("one_tab");
			setBtnBackGround(R.id.table_common_one_btn);
			break;
		case 2:
			tabHost.setCurrentTabByTag("two_tab");
			setBtnBackGround(R.id.table_common_two_btn);
			break;
		case 3:
			tabHost.setCurrentTabByTag("three_tab");
			setBtnBackGround(R.id.table_common_three_btn);
			break;
		case 4:
			tabHost.setCurrentTabByTag("more_tab");
			setBtnBackGround(R.id.table_more_btn);
			break;
		default:
			break;
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Every tab gets the same label string and only its icon differs; what the user sees and
		// clicks are the separate buttons in the layout.
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * setupintent:(初始化导航标签). 
	 */
	private void setupIntent() {

		// Tabs are added in the order home, one, more, two, three, and each is later found by its
		// tag rather than its index.
		this.tabHost = getTabHost();
		this.tabHost.addTab(buildTabSpec("home_tab", R.string.main_more,
				R.drawable.tab_member_selected_item,
				new Intent(this, ShoppingActivity.class)));
		// A menu whose getInstance is null gets no tab, so its tag is never registered.
		if(menuList.get(0).getInstance()!=null){
			this.tabHost.addTab(buildTabSpec("one_tab", R.string.main_more,
					R.drawable.tab_navigation_selected_item,
					new Intent(this, menuList.get(0).getInstance()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
		this.tabHost.addTab(buildTabSpec("more_tab", R.string.main_more,
				R.drawable.tab_member_selected_item,
				new Intent(this, TabMoreActivity.class)));
		if(menuList.get(1).getInstance()!=null){
			this.tabHost.addTab(buildTabSpec("two_tab", R.string.main_more,
					R.drawable.tab_member_selected_item,
					new Intent(this, menuList.get(1).getInstance()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
		if(menuList.get(2).getInstance()!=null){
			this.tabHost.addTab(buildTabSpec("three_tab", R.string.main_more,
					R.drawable.tab_member_selected_item,
					new Intent(this, menuList.get(2).getInstance()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
	}

	/**
	 * initView:(初始化底部导航按钮及标签). <br/>
	 */
	private void initView() {
		// The application must be read first, because every menu lookup below and in setupIntent
		// comes from its lists.
		application = (JalmetiaApplication) getApplication();
		moreItemList = application.getMoreList();
		menuList = application.getMenuList();
		group = (LinearLayout) findViewById(R.id.main_radio);
		homeBtn = (TextView) findViewById(R.id.table_home_btn);
		homeBtn.setText(R.string.main_home);
		commonOneBtn = (TextView) findViewById(R.id.table_common_one_btn);
		// The middle button and button two both take menu 1's normal icon.
		commonOneBtn.setCompoundDrawablesWithIntrinsicBounds(0, menuList.get(0)
				.getMenuNormalId(), 0, 0);
		commonOneBtn.setText(menuList.get(0).getName().trim());
		commonMiddleBTn=(TextView)findViewById(R.id.table_middle);
		commonMiddleBTn.setCompoundDrawablesWithIntrinsicBounds(0, menuList.get(1)
				.getMenuNormalId(), 0, 0);
		commonTwoBtn = (TextView) findViewById(R.id.table_common_two_btn);
		commonTwoBtn.setCompoundDrawablesWithIntrinsicBounds(0, menuList.get(1)
				.getMenuNormalId(), 0, 0);
		commonTwoBtn.setText(menuList.get(1).getName().trim());
		commonThreeBtn = (TextView) findViewById(R.id.table_common_three_btn);
		commonThreeBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(menuList.get(2).getMenuNormalId()),
				null, null);
		commonThreeBtn.setText(menuList.get(2).getName().trim());
		moreBtn = (ImageButton) findViewById(R.id.table_more_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow();
				
			}
		});
		
		// setupIntent relies on menuList, which is assigned earlier in this method.
		setupIntent();
		// Resets the starting icons: home shows its selected icon and the three menu buttons show
		// their normal ones, before onCreate applies the highlight for toFlag.
		setCompoundDrawablesWithIntrinsicBounds();

		// All four buttons share the same handler type, which tells them apart by view id.
		homeBtn.setOnClickListener(new TextViewOnClick());
		commonOneBtn.setOnClickListener(new TextViewOnClick());
		commonTwoBtn.setOnClickListener(new TextViewOnClick());
		commonThreeBtn.setOnClickListener(new TextViewOnClick());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * setCompoundDrawablesWithIntrinsicBounds:(设置按钮的图片). <br/>
	 */
	private void setCompoundDrawablesWithIntrinsicBounds() {
		this.homeBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_home_selected_item, 0, 0);
		this.commonOneBtn.setCompoundDrawablesWithIntrinsicBounds(0, menuList.get(0)
				.getMenuNormalId(), 0, 0);
		this.commonTwoBtn.setCompoundDrawablesWithIntrinsicBounds(0, menuList.get(1)
				.getMenuNormalId(), 0, 0);
		this.commonThreeBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(menuList.get(2).getMenuNormalId()),
				null, null);
	}

	/**
	 * The highlight comes first, so a call-menu button starts dialing before its tab is shown.
	 */
	class TextViewOnClick implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			// Same handler as onCreate's initial highlight, which keeps the startup look and the
			// click look alike.
			setBtnBackGround(id);

			switch (id) {
			case R.id.table_home_btn:
				TabHomeActivity.this.tabHost
						.setCurrentTabByTag("home_tab");
				break;
			case R.id.table_common_one_btn:
				TabHomeActivity.this.tabHost.setCurrentTabByTag("one_tab");
				break;
			case R.id.table_common_two_btn:
				TabHomeActivity.this.tabHost.setCurrentTabByTag("two_tab");
				break;
			case R.id.table_common_three_btn:
				TabHomeActivity.this.tabHost
						.setCurrentTabByTag("three_tab");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * setBtnBackGround:(设置按钮的背景). <br/>
	 */
	private void setBtnBackGround(int checkedId) {
		// Each case shows the chosen button's selected icon from getMenuId and red text, and
		// resets every other button to its getMenuNormalId icon and the bottom black color.
		switch (checkedId) {
		// Unknown ids return before any view is touched, so the current highlight stays.
		default:
			return;
		case R.id.table_home_btn:
			int homeIconId = R.drawable.tab_home_selected_item;
			Drawable homeDrawable = getResources().getDrawable(homeIconId);
			homeBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					homeDrawable, null, null);
			// Home uses this custom red, while the menu buttons use Color.RED.
			this.homeBtn.setTextColor(Color.rgb(0xEA, 0x44, 0x38));
			setBtnOneNormal();
			setBtnTwoNormal();
			setBtnThreeNormal();
			return;
		case R.id.table_common_one_btn:
			// A menu whose name equals the call label starts a phone call and is still highlighted
			// like any other tab.
			if(menuList.get(0).getName().equals(getString(R.string.more_call_lable))){
				call();
			}
			setHomeBtnNormal();
			int oneIconId = menuList.get(0).getMenuId();
			Drawable oneDrawable = getResources().getDrawable(oneIconId);
			this.commonOneBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					oneDrawable, null, null);
			this.commonOneBtn.setTextColor(Color.RED);
			setBtnTwoNormal();
			setBtnThreeNormal();
			return;
		case R.id.table_common_two_btn:
			setHomeBtnNormal();
			if(menuList.get(1).getName().equals(getString(R.string.more_call_lable))){
				call();
			}
			setBtnOneNormal();
			int twoIconId = menuList.get(1).getMenuId();
			Drawable twoDrawable = getResources().getDrawable(twoIconId);
			this.commonTwoBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					twoDrawable, null, null);
			this.commonTwoBtn.setTextColor(Color.RED);
			setBtnThreeNormal();
			return;
		case R.id.table_common_three_btn:
			setHomeBtnNormal();
			if(menuList.get(2).getName().equals(getString(R.string.more_call_lable))){
				call();
			}
			setBtnOneNormal();
			setBtnTwoNormal();
			int threeIconId = menuList.get(2).getMenuId();
			Drawable threeDrawable = getResources().getDrawable(threeIconId);
			this.commonThreeBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					threeDrawable, null, null);
			this.commonThreeBtn.setTextColor(Color.RED);
			return;
		// Reached only from onCreate with toFlag 4; clicks on the more button open the popup and
		// never come here.
		case R.id.table_more_btn:
			setHomeBtnNormal();
			setBtnOneNormal();
			setBtnTwoNormal();
			setBtnThreeNormal();
			return;
		}
	}

	/**
	 * Each reset method clears the background drawable as well, so a highlight applied that way is
	 * dropped too.
	 */
	private void setHomeBtnNormal() {
		int normalIconId = R.drawable.tab_home_normal_item;
		Drawable homeDrawable = getResources().getDrawable(
				normalIconId);
		homeBtn.setCompoundDrawablesWithIntrinsicBounds(null, homeDrawable,
				null, null);
		this.homeBtn.setBackgroundDrawable(null);
		this.homeBtn.setTextColor(getResources().getColor(R.color.color_bottom_black));
	}

	private void setBtnThreeNormal() {
		int normalIconId = menuList.get(2).getMenuNormalId();
		Drawable threeDrawable = getResources().getDrawable(
				normalIconId);
		this.commonThreeBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				threeDrawable, null, null);
		this.commonThreeBtn.setBackgroundDrawable(null);
		this.commonThreeBtn.setTextColor(getResources().getColor(R.color.color_bottom_black));
	}

	private void setBtnTwoNormal() {
		Log.i("tag", menuList.get(1).getName()+"");
		int normalIconId = menuList.get(1).getMenuNormalId();
		Log.i("tag", normalIconId+"");
		Drawable twoDrawable = getResources().getDrawable(
				normalIconId);
		this.commonTwoBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				twoDrawable, null, null);
		this.commonTwoBtn.setBackgroundDrawable(null);
		this.commonTwoBtn.setTextColor(getResources().getColor(R.color.color_bottom_black));
	}

	private void setBtnOneNormal() {
		int normalIconId = menuList.get(0).getMenuNormalId();
		Drawable oneDrawable = getResources().getDrawable(
				normalIconId);
		this.commonOneBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				oneDrawable, null, null);
		this.commonOneBtn.setBackgroundDrawable(null);
		this.commonOneBtn.setTextColor(getResources().getColor(R.color.color_bottom_black));
	}

	
	/**
	 * 从message中获取到返回的客户端xml结果，并由Response bean管理
	 * @param msg
	 * @return Response
	 * @throws Exception
	 * */
	public Response getResponse(Message msg) throws Exception{
		// msg.obj must be a String of XML; any other type fails the cast, and bad XML makes the
		// Simple XML Persister throw, both passed on to the caller.
		String resource=(String)msg.obj;
		Serializer serializer=new Persister();
		Response response=serializer.read(Response.class,resource);
		return response;
	}
	/**
	 * showToast:(显示一个Toast内容提示). <br/>
	 * 
	 * @param text
	 *            文本
	 */
	public void showToast(String text) {
		Toast.makeText(TabHomeActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击返回键提示弹窗
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press is handled; the back press is consumed so the activity stays, and the
		// dialog decides whether to exit.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				new AlertDialog.Builder(TabHomeActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.exit_title)
						.setMessage(R.string.exit_client_message)
						.setNegativeButton(R.string.tipword_cancel,
								new DialogInterface.OnClickListener() {

									// Cancel does nothing more than close the dialog.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton(R.string.tipword_confirm,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Exit goes through the application singleton, not through
										// finishing this activity.
										JalmetiaApplication.getInstance().exit();
									}
								}).show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	JalmetiaApplication application;

	/**
	 * 显示更多菜单POPWIN
	 */
	public void showPopupWindow() {

		// The array is rebuilt on each open so it follows the current contents of moreItemList.
		title=new String[moreItemList.size()];
		for (int i = 0; i < moreItemList.size(); i++) {
			title[i]=moreItemList.get(i).getName();
		}
		
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.home_popwindow_layout, null);
		gridView = (GridView)layout.findViewById(R.id.popwindow_gridview);

		gridView.setAdapter(new BottomMoreMenuAdapter(TabHomeActivity.this,title,moreItemList));
		// A transparent selector removes the default highlight drawn behind a pressed grid cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 这样就没有黄色的背景了

		popupWindow = new PopupWindow(this); 
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		// The popup takes the width of the bottom button bar and a fixed height of 290 pixels, and
		// hangs beneath that bar.
		popupWindow.setWidth(group.getWidth()); 
		popupWindow.setHeight(290);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.update();    //在显示之前更新popwindow的显示状态
		popupWindow.setOutsideTouchable(true); //设置外部可点击
		popupWindow.setFocusable(true); //设置可以获得焦点
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(group, 0, 0); 
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This label is compared as a literal, while the other entries are compared with
				// string resources.
				if (title[position].equals("一键呼叫")) {
					String phone=application.getPhone();
					StringBuffer sb=new StringBuffer("tel:");
					if(phone==null||phone.length()<=0){
						showToast("抱歉，商家没有留下电话!");
					}else{
						// Only ASCII digits are kept, so "0771-123 4567" becomes
						// "tel:07711234567".
						for(int i=0;i<phone.length();i++){
							//能够解析字符串中的数字数据
							if(phone.charAt(i)<='9'&&phone.charAt(i)>='0'){
								sb.append(phone.charAt(i));
							}
						}
					    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(sb.toString())); 
					    startActivity(intent); 
					}
				    
				}else if(title[position].equals(getString(R.string.more_share_lable))){
					 Intent sendIntent = new Intent(Intent.ACTION_SEND);
				        sendIntent.setType("text/plain");
				        // enable the messaging apps to know what data is being sent.
				        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.more_share_lable));
				        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.more_share_message));
				        // The chooser uses the activity title as its heading.
				        TabHomeActivity.this.startActivity(Intent.createChooser(sendIntent, getTitle()));
				}else if(title[position].equals(getString(R.string.more_check_lable))){
					// The check waits a fixed 1000 ms and always reports the latest version; the
					// code makes no network request.
					final ProgressDialog progress = ProgressDialog.show(TabHomeActivity.this, null, getString(R.string.user_check_message));
					// The handler is created on the UI thread, so the delayed runnable can touch
					// dialogs directly.
					new TaskHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The progress dialog is dismissed only while it is still showing, in
							// case the user closed it first.
							if (progress.isShowing()) {
								progress.dismiss();
							}
							new AlertDialog.Builder(TabHomeActivity.this).setTitle(
									getString(R.string.check_version)).setMessage(
									getString(R.string.latest_version)).setPositiveButton(
									getString(R.string.tipword_confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).show();
						}
					}, 1000);
				}else if(title[position].equals(getString(R.string.more_code_lable))){
					// The scan and push pages are started for a result with request code 1.
					startActivityForResult(new Intent(TabHomeActivity.this,CaptureActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
				}else if(title[position].equals(getString(R.string.more_push_lable))){
					startActivityForResult(new Intent(TabHomeActivity.this,ApnListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
				}
				else {
					// Any other title opens the activity chosen by formatClassInstance for the
					// same position.
					TabMenu mTabMenu = moreItemList.get(position);
					Intent intent=new Intent();
					intent.setClass(TabHomeActivity.this, formatClassInstance(mTabMenu));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// Dismissed after every branch, even when the phone is missing and only a toast is
				// shown.
				popupWindow.dismiss();
			    popupWindow = null;
			}

			
		});
	}
	/** 
	 * formatClassInstance:(根据menu名称返回用来跳转的Activity). <br/>
	 * 
	 * @param menu 
	 * @return Class
	 */
	
	private Class formatClassInstance(TabMenu menu){
		// Credentials count as present only when both user name and password are non-null and not
		// empty.
		String userName = PrefHelper.getUserName(this);
		String password = PrefHelper.getUserPassword(this);
		if(getString(R.string.tab_menu_member).equals(menu.getName().trim())){
			if(userName != null && !"".equals(userName) && password != null && !"".equals(password)){
				return UserCenterActivity.class;
			}
			return UserCenterActivity.class;
		}else if(getString(R.string.tab_menu_collection).equals(menu.getName().trim())){
			if(userName != null && !"".equals(userName) && password != null && !"".equals(password)){
				return TabCollectionActivity.class;
			}
			return UserCenterActivity.class;
		}
		// Menus with other names open their own class, which may be null if the menu has none.
		return menu.getInstance();
	}
	
	/** 
	 * call:(一键呼叫商家电话).
	 */
	private void call(){
		Log.i("tag", "call");
		String phone=application.getPhone();
		StringBuffer sb=new StringBuffer("tel:");
		if(phone==null||phone.length()<=0){
			Toast.makeText(this, "抱歉，商家没有留下电话!", 1000).show();
		 return;	
		}
		for(int i=0;i<phone.length();i++){
			//能够解析字符串中的数字数据
			if(phone.charAt(i)<='9'&&phone.charAt(i)>='0'){
				sb.append(phone.charAt(i));
			}
		}
	    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(sb.toString())); 
	    startActivity(intent); 
	}
	 /**
     * 用于延时执行任务的处理器
     */
    class TaskHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    	}
    }
	
}
