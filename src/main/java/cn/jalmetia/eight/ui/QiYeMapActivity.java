/*
 * Loads a map page in a WebView, filling the map_url string with the latitude and longitude held
 * by the application object.
 */
package cn.jalmetia.eight.ui;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.ui.main.BaseActivity;

/**
 * The company's place on a web map page.
 */
public class QiYeMapActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
		JalmetiaApplication app = (JalmetiaApplication) getApplication();
		// getLa and getLo are passed in that order, so they must match the order of the
		// placeholders in map_url.
		webView.loadUrl(getString(R.string.map_url, app.getLa(), app.getLo()));
	}

	private void initView() {
		setCurrentTitle("地图");
		setLeftBack();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this same WebView through the client that WebViewActivity shares.
		webView.setWebViewClient(new WebViewActivity.InsideClient());
	}
}
