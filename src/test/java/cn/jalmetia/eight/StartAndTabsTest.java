package cn.jalmetia.eight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.TabMenu;
import cn.jalmetia.eight.ui.ApnListActivity;
import cn.jalmetia.eight.ui.JalmetiaServiceActivity;
import cn.jalmetia.eight.ui.LoginActivity;
import cn.jalmetia.eight.ui.NavigaterActivity;
import cn.jalmetia.eight.ui.TabHomeActivity;
import cn.jalmetia.eight.ui.TabMoreActivity;
import cn.jalmetia.eight.ui.UserCenterActivity;
import cn.jalmetia.eight.utils.PrefHelper;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import java.time.Duration;
import stubserver.StartApp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 任务 1–5：启动、引导页、底部标签、更多弹窗、更多页面 */
public class StartAndTabsTest extends AppTestCase {

	private List<String> names(List<TabMenu> menus) {
		List<String> names = new ArrayList<String>();
		for (TabMenu menu : menus) {
			names.add(menu.getName());
		}
		return names;
	}

	@Test
	public void startBuildsTabsAndMoreListAndShowsGuidesOnlyFirst() {
		assertEquals("[导航, 在线留言, 关于我们]", names(app().getMenuList()).toString());
		assertEquals("[一键呼叫, 会员中心, 二维码, 分享, 搜索, 我的收藏, 移联服务, 地图, 检查更新, 推送消息]",
				names(app().getMoreList()).toString());
		NavigaterActivity first = start(NavigaterActivity.class);
		assertNull(next(first));
		assertEquals(3, ((ViewPager) first.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(PrefHelper.getPreference(app()).getInt("screenwidth", 0) > 0);

		PrefHelper.setFirstInstall(app(), true);
		NavigaterActivity later = start(NavigaterActivity.class);
		Intent home = next(later);
		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("toFlag", -1));
		assertTrue(later.isFinishing());
	}

	@Test
	public void welcomeOnLastGuideOpensHome() {
		NavigaterActivity guides = start(NavigaterActivity.class);
		ViewPager pager = (ViewPager) guides.findViewById(R.id.viewpager);
		pager.setCurrentItem(2, false);
		idle();
		TextView welcome = StartApp.findText(pager, "欢迎访问");
		welcome.performClick();
		assertEquals(TabHomeActivity.class.getName(), next(guides).getComponent().getClassName());
		assertTrue(PrefHelper.isFirstInstall(app()));
		assertEquals(TabHomeActivity.class.getName(),
				next(start(NavigaterActivity.class)).getComponent().getClassName());
	}

	private TabHomeActivity home(int toFlag) {
		return start(TabHomeActivity.class,
				new Intent(app(), TabHomeActivity.class).putExtra("toFlag", toFlag));
	}

	private String tab(TabHomeActivity home) {
		return ((TabActivity) home).getTabHost().getCurrentTabTag();
	}

	@Test
	public void bottomButtonsAndToFlagSwitchTabs() {
		String[] tags = { "home_tab", "one_tab", "two_tab", "three_tab", "more_tab" };
		for (int flag = 0; flag < tags.length; flag++) {
			assertEquals(tags[flag], tab(home(flag)));
		}
		TabHomeActivity home = home(0);
		int[] buttons = { R.id.table_common_one_btn, R.id.table_common_two_btn,
				R.id.table_common_three_btn, R.id.table_home_btn };
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			assertEquals(tags[(i + 1) % 4], tab(home));
			int red = i == 3 ? Color.rgb(0xEA, 0x44, 0x38) : Color.RED;
			assertEquals(red, ((TextView) home.findViewById(buttons[i])).getCurrentTextColor());
		}
	}

	@Test
	public void callMenuOnBottomTabDials() {
		app().getMenuList().get(0).setName("一键呼叫");
		TabHomeActivity home = home(0);
		click(home, R.id.table_common_one_btn);
		Intent call = next(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:057188881234", call.getDataString());
	}

	@Test
	public void backAsksAndConfirmClosesEveryScreen() {
		LoginActivity login = start(LoginActivity.class);
		TabHomeActivity home = home(0);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
	}

	private Intent popupItem(TabHomeActivity home, String title) {
		click(home, R.id.table_more_btn);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.popwindow_gridview);
		int position = names(app().getMoreList()).indexOf(title);
		grid.performItemClick(null, position, position);
		assertTrue(!popup.isShowing());
		return next(home);
	}

	@Test
	public void morePopupCellsOpenTheirScreens() throws Exception {
		TabHomeActivity home = home(0);
		assertEquals("tel:057188881234", popupItem(home, "一键呼叫").getDataString());
		ReflectionHelpers.setField(app(), "phone", null);
		assertNull(popupItem(home, "一键呼叫"));
		assertEquals("抱歉，商家没有留下电话!", ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_CHOOSER, popupItem(home, "分享").getAction());
		assertEquals(CaptureActivity.class.getName(), popupItem(home, "二维码").getComponent().getClassName());
		assertEquals(ApnListActivity.class.getName(), popupItem(home, "推送消息").getComponent().getClassName());
		assertEquals(UserCenterActivity.class.getName(), popupItem(home, "会员中心").getComponent().getClassName());
		popupItem(home, "检查更新");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void moreScreenGroupsItemsAndTapsDoWhatThePopupDoes() {
		TabMoreActivity more = start(TabMoreActivity.class);
		ListView one = (ListView) more.findViewById(R.id.more_list_id1);
		ListView two = (ListView) more.findViewById(R.id.more_list_id2);
		ListView three = (ListView) more.findViewById(R.id.more_list_id3);
		assertEquals(4, one.getAdapter().getCount());
		assertEquals(2, two.getAdapter().getCount());
		assertEquals(4, three.getAdapter().getCount());
		one.performItemClick(null, 0, 0);
		assertEquals("tel:057188881234", next(more).getDataString());
		three.performItemClick(null, 0, 0);
		assertEquals(JalmetiaServiceActivity.class.getName(), next(more).getComponent().getClassName());
	}

	@Test
	public void moreScreenShowsEveryItemOfAShortList() {
		app().getMoreList().subList(5, app().getMoreList().size()).clear();
		TabMoreActivity more = start(TabMoreActivity.class);
		assertEquals(4, ((ListView) more.findViewById(R.id.more_list_id1)).getAdapter().getCount());
		assertEquals(1, ((ListView) more.findViewById(R.id.more_list_id2)).getAdapter().getCount());
		app().getMoreList().subList(3, 5).clear();
		more = start(TabMoreActivity.class);
		assertEquals(3, ((ListView) more.findViewById(R.id.more_list_id1)).getAdapter().getCount());
	}
}
