/*
 * Sets the title and the back action before loading, enables JavaScript and installs
 * WebViewActivity.InsideClient as the web view's client. A missing url extra leaves the view
 * empty.
 */
package cn.jalmetia.eight.ui;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.main.BaseActivity;

/**
 * Shows the page of extra url under the title of extra title.
 */
public class DetailWebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Must run before the load, because it assigns webView, which loadUrl then uses.
		initView();
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private void initView() {
		setCurrentTitle(getIntent().getStringExtra("title"));
		setLeftBack();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewActivity.InsideClient());
	}
}
