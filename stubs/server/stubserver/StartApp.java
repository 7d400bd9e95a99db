package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.eight.ui.NavigaterActivity;
import cn.jalmetia.eight.ui.TabHomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app here (the host's part, not a test): starts the server stand-in, lets
 * Robolectric create the app from its manifest, starts the launcher as Android would, prints the
 * texts on its screen and writes a PNG of it under target/. Robolectric's TabHost launches no tab
 * activity, so the current tab's screen is started here too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SiteServer.startOnce();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity launcher = Robolectric.buildActivity(NavigaterActivity.class, launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next == null) {
			show(launcher, "guide");
			// 首次启动：滑到最后一页并点击“欢迎访问”，如用户所做
			ViewPager pager = (ViewPager) launcher.findViewById(cn.dianzhi.eightgrid_18177.R.id.viewpager);
			System.out.println("(guide page 1 of " + pager.getAdapter().getCount() + "; swiping to the last, tapping 欢迎访问)");
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			settle(200);
			TextView welcome = findText(pager, "欢迎访问");
			welcome.performClick();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		// Robolectric only records the intent that the launcher passes to startActivity and
		// creates no activity from it, unlike Android, which would start the target itself; so the
		// home activity is built here from that recorded intent, whether it came straight from the
		// launcher or from tapping through the guide.
		Activity home = Robolectric.buildActivity(TabHomeActivity.class, next).setup().get();
		TabHost host = ((TabActivity) home).getTabHost();
		Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> tabClass = (Class<? extends Activity>) Class.forName(tab.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(tabClass, tab).setup().get();
		settle(3000);
		show(screen, "home-tab");
		show(home, "home-bar");
	}

	/** 让主线程处理服务器的回复，最多等 millis 毫秒 */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	public static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==" + texts);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(target/start-" + name + ".png)");
	}

	static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
