package cn.jalmetia.eight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.ApnData;
import cn.jalmetia.eight.database.ApnDaoUtil;
import cn.jalmetia.eight.ui.ApnListActivity;
import cn.jalmetia.eight.ui.NotificationDetailsActivity;
import cn.jalmetia.eight.ui.TabHomeActivity;
import cn.jalmetia.eight.ui.WebViewActivity;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;
import cn.jalmetia.eight.widget.ApnCustomDialog;
import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 任务 22：推送消息；以及网址、XML、文字和邮箱规则 */
public class PushAndRulesTest extends AppTestCase {

	private Intent push(String action, String title, String alert) {
		return new Intent(action).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
				.putExtra(JPushInterface.EXTRA_ALERT, alert);
	}

	private List<ApnData> stored() {
		return new ApnDaoUtil(app()).getAllData();
	}

	private View row(ApnListActivity list) {
		idle();
		return ((ListView) list.findViewById(R.id.listview_apnlist)).getChildAt(0);
	}

	private void touch(View row, long down, int action, float x) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 20, 0));
	}

	@Test
	public void receivedPushIsStoredListedAndTapOpensDetails() {
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "上新", "智能门锁到货"));
		idle();
		assertEquals(1, stored().size());
		assertEquals("智能门锁到货", stored().get(0).getContent());
		ApnListActivity list = start(ApnListActivity.class);
		View row = row(list);
		assertEquals("上新", ((TextView) row.findViewById(R.id.apnlist_title)).getText().toString());
		long down = SystemClock.uptimeMillis();
		touch(row, down, MotionEvent.ACTION_DOWN, 100);
		touch(row, down, MotionEvent.ACTION_UP, 100);
		Intent open = next(list);
		assertEquals(NotificationDetailsActivity.class.getName(), open.getComponent().getClassName());
		NotificationDetailsActivity details = start(NotificationDetailsActivity.class, open);
		assertEquals("上新", text(details, R.id.notificationdetail_title));
		assertEquals("智能门锁到货", text(details, R.id.notificationdetail_content));
	}

	@Test
	public void emptyPushListShowsNoData() {
		ApnListActivity list = start(ApnListActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.other_img).getVisibility());
		assertEquals("暂无数据", text(list, R.id.other_text));
	}

	@Test
	public void flingLeftShowsDeleteAndLongPressConfirmDeletes() {
		new ApnDaoUtil(app()).insertApn("旧闻", "过期", "2026-03-01 09:30");
		ApnListActivity list = start(ApnListActivity.class);
		View row = row(list);
		long down = SystemClock.uptimeMillis();
		touch(row, down, MotionEvent.ACTION_DOWN, 300);
		touch(row, down, MotionEvent.ACTION_MOVE, 200);
		touch(row, down, MotionEvent.ACTION_UP, 100);
		assertEquals(View.VISIBLE, row(list).findViewById(R.id.apnlist_delete).getVisibility());
		down = SystemClock.uptimeMillis();
		touch(row(list), down, MotionEvent.ACTION_DOWN, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		ApnCustomDialog dialog = (ApnCustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.apn_dialog_yes).performClick();
		idle();
		assertTrue(stored().isEmpty());
	}

	@Test
	public void openedPushShowsItsTitleAndText() {
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "活动", "周末八折"));
		idle();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(NotificationDetailsActivity.class.getName(), open.getComponent().getClassName());
		NotificationDetailsActivity details = start(NotificationDetailsActivity.class, open);
		assertEquals("活动", text(details, R.id.notificationdetail_title));
		assertEquals("周末八折", text(details, R.id.notificationdetail_content));
		assertTrue(stored().isEmpty());
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(TabHomeActivity.class.getName(), next(details).getComponent().getClassName());
	}

	@Test
	public void buildUrlJoinsServerPathSiteAndParams() {
		PrefHelper.setSiteId(app(), "42");
		JalmetiaUtils utils = JalmetiaUtils.getInstance(app());
		assertEquals("http://api.appservice.example/service/adver/indexAdver.xml?siteId=42",
				utils.buildUrl("/adver/indexAdver.xml?", null));
		assertEquals("http://api.appservice.example/service/msg/msgList.xml?siteId=42&memUserId=7",
				utils.buildUrl("msg/msgList.xml?", "memUserId=7"));
	}

	@Test
	public void buildXmlEscapesValues() {
		WebViewActivity screen = start(WebViewActivity.class);
		assertEquals("<search><title>a&lt;b&gt; &amp; &quot;c&quot; &apos;d&apos;</title><pageNo></pageNo></search>",
				screen.buildXML("search", Arrays.asList(new Paramater("title", "a<b> & \"c\" 'd'"),
						new Paramater("pageNo", null))));
		assertEquals("<collect></collect>", screen.buildXML("collect", null));
	}

	@Test
	public void formatStringAndCheckEmailRules() {
		JalmetiaUtils utils = JalmetiaUtils.getInstance(app());
		assertEquals("智能门锁...", utils.formatString("智能门锁到货啦", 4));
		assertEquals("智能门锁", utils.formatString("智能门锁", 4));
		assertNull(utils.formatString(null, 4));
		assertTrue(utils.checkEmail("zhang.san@example.com"));
		assertFalse(utils.checkEmail("zhangsan@example"));
		assertFalse(utils.checkEmail("zhangsan.example.com"));
		assertFalse(utils.checkEmail(""));
		assertFalse(utils.checkEmail(null));
	}
}
