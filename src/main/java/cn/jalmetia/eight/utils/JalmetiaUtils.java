/*
 * A single shared helper that holds the application context and uses it to read the bundled
 * config, build server URLs, check connectivity, shorten text and check email addresses.
 */
package cn.jalmetia.eight.utils;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Config;

public class JalmetiaUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static JalmetiaUtils instance;

	private Context context;

	// 每次传入的Context都会替换原来的，保证使用当前应用的Context
	public static synchronized JalmetiaUtils getInstance(Context context) {
		if (instance == null) {
			instance = new JalmetiaUtils();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static JalmetiaUtils getInstance() {
		return instance;
	}

	// 读取assets/config.xml
	public Config getConfig() throws Exception {
		// The stream is closed in finally, whether or not parsing succeeds.
		InputStream in = context.getAssets().open("config.xml");
		try {
			return new Persister().read(Config.class, in);
		} finally {
			in.close();
		}
	}

	/**
	 * Example: "/a/b.xml?" with params "x=1" becomes the server address + "a/b.xml?siteId=S&x=1".
	 * The path must end in "?" because siteId is appended directly after it.
	 */
	public String buildUrl(String path, String params) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String url = context.getString(R.string.server_url) + path + "siteId="
				+ PrefHelper.getSiteId(context);
		if (params != null) {
			url += "&" + params;
		}
		return url;
	}

	public boolean checkIsNetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String formatString(String text, int n) {
		// For example, ("abcdef", 3) gives "abc...". Null or short text comes back unchanged.
		if (text == null || text.length() <= n) {
			return text;
		}
		return text.substring(0, n) + "...";
	}

	public boolean checkEmail(String text) {
		// Spaces at the ends are trimmed before matching. "a@b" fails because at least one dot
		// part is required after the @.
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	public void makeDirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
