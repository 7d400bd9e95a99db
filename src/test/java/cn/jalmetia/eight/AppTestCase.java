/*
 * Base class for the Robolectric screen tests. Before each test it points the http.proxyPort
 * system property at the port of the shared SiteServer. It gives subclasses helpers to start
 * activities, pump the main looper until a condition holds, read, type into and click views, catch
 * the latest toast or started activity, and write a logged-in member straight into preferences.
 */
package cn.jalmetia.eight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SiteServer;

/** 测试的共用部分：服务器替身、启动界面、等待回复 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() {
		// Set again before every test, so a serverDown call in one test does not affect the next.
		System.setProperty("http.proxyPort", String.valueOf(SiteServer.startOnce()));
	}

	/** 之后的请求连不上服务器（代理指向本机没有监听的端口） */
	protected void serverDown() {
		System.setProperty("http.proxyPort", "1");
	}

	protected JalmetiaApplication app() {
		return (JalmetiaApplication) RuntimeEnvironment.getApplication();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** 处理主线程消息，直到 done 成立（最多 10 秒） */
	protected void settle(Callable<Boolean> done) throws Exception {
		// Each pass drains the main looper and then checks done, sleeping 20 ms between passes so
		// worker threads can post their replies. done is always called at least once, and the
		// AssertionError comes only after the deadline passes with done still false.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void awaitToast(final String text) throws Exception {
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected Intent next(Activity activity) {
		// Each call consumes one recorded intent, so successive calls return activities in the
		// order they were started, and null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/**
	 * Writes the member into preferences without asking the server, so only the screens' own
	 * reading of these values is exercised.
	 */
	protected void login(String id, String name, String pwd) {
		PrefHelper.setUserId(app(), id);
		PrefHelper.setUserName(app(), name);
		PrefHelper.setUserPassword(app(), pwd);
	}
}
