/*
 * Loads a page into a WebView with JavaScript turned on. The "webUrl" extra is used, unless the
 * extras ask for a search, in which case the URL comes from the search_url string. InsideClient
 * keeps followed links inside the same view and is shared with QiYeMapActivity.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.main.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a page: the address of extra webUrl (access_type 0) or the search page for extra
 * searchkey (access_type 1, searchType baidu).
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
		Intent intent = getIntent();
		String url = intent.getStringExtra("webUrl");
		// Both conditions must hold for webUrl to be replaced; otherwise webUrl is used as it is.
		if (intent.getIntExtra("access_type", 0) == 1
				&& "baidu".equals(intent.getStringExtra("searchType"))) {
			String key = intent.getStringExtra("searchkey");
			try {
				// The key is URL-encoded as UTF-8 and used as the format argument of search_url. A
				// null key becomes an empty query.
				url = getString(R.string.search_url,
						URLEncoder.encode(key == null ? "" : key, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// A null URL loads nothing, leaving a blank page.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private void initView() {
		setCurrentTitle("网页浏览");
		setLeftBack();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InsideClient());
	}

	/**
	 * Returning true after loading the URL itself keeps every followed link inside the same
	 * WebView.
	 */
	static class InsideClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
