package cn.jalmetia.eight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.CaptureResultActivity;
import cn.jalmetia.eight.ui.ImgTxtDetailActivity;
import cn.jalmetia.eight.ui.JalmetiaServiceActivity;
import cn.jalmetia.eight.ui.QiYeMapActivity;
import cn.jalmetia.eight.ui.SearchActivity;
import cn.jalmetia.eight.ui.TabAboutActivity;
import cn.jalmetia.eight.ui.UrlSearchActivity;
import cn.jalmetia.eight.ui.WebViewActivity;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** 任务 11–14、23、24：搜索、网页搜索、移联服务、关于我们、扫码、地图 */
public class SearchAndPagesTest extends AppTestCase {

	private Callable<Boolean> count(final SearchActivity search, final String count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(text(search, R.id.textView2));
			}
		};
	}

	@Test
	public void searchListsHitsLoadsMoreAtEndAndOpensDetail() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.auto_et_search, "智能");
		click(search, R.id.search_btn);
		settle(count(search, "10条"));
		type(search, R.id.auto_et_search, "星河");
		ListView list = (ListView) search.findViewById(R.id.listView1);
		list.setSelection(list.getCount() - 1);
		idle();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(count(search, "12条"));
		Thread.sleep(300);
		idle();
		assertEquals("12条", text(search, R.id.textView2));
		assertEquals("“智能”的搜索结果是：", text(search, R.id.textView1));
		list.performItemClick(null, 0, 0);
		Intent detail = next(search);
		assertEquals(ImgTxtDetailActivity.class.getName(), detail.getComponent().getClassName());
		final ImgTxtDetailActivity screen = start(ImgTxtDetailActivity.class, detail);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.imgtxt_titleid).length() > 0;
			}
		});
		assertEquals("公司发布新一代智能门锁", text(screen, R.id.imgtxt_titleid));
	}

	@Test
	public void searchWithoutHitSaysNothingFoundAndEmptiesTheList() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.auto_et_search, "星河");
		click(search, R.id.search_btn);
		settle(count(search, "2条"));
		type(search, R.id.auto_et_search, "没有这种东西");
		click(search, R.id.search_btn);
		ListView list = (ListView) search.findViewById(R.id.listView1);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		awaitToast("对不起，没找到您想要的内容");
		idle();
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void urlSearchGoesToTermOrCancels() {
		UrlSearchActivity url = start(UrlSearchActivity.class);
		type(url, R.id.autoTextView, "台灯 & lamp");
		assertEquals("前往", text(url, R.id.url_gobtn));
		click(url, R.id.url_gobtn);
		Intent web = next(url);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("webUrl").endsWith("?wd=%E5%8F%B0%E7%81%AF%20%26%20lamp"));
		type(url, R.id.autoTextView, "");
		assertEquals("取消", text(url, R.id.url_gobtn));
		click(url, R.id.url_gobtn);
		assertTrue(url.isFinishing());
	}

	private String loaded(Intent intent) {
		WebViewActivity web = start(WebViewActivity.class, intent);
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void serviceEntriesOpenWebViewWithTerm() {
		JalmetiaServiceActivity service = start(JalmetiaServiceActivity.class);
		type(service, R.id.mservice_edit, "lamp");
		click(service, R.id.mzhidao);
		Intent first = next(service);
		assertEquals(0, first.getIntExtra("access_type", -1));
		assertTrue(first.getStringExtra("webUrl").endsWith("lamp"));
		assertEquals(first.getStringExtra("webUrl"), loaded(first));
		click(service, R.id.mdinggao);
		Intent second = next(service);
		assertEquals(1, second.getIntExtra("access_type", -1));
		assertEquals("baidu", second.getStringExtra("searchType"));
		assertEquals("lamp", second.getStringExtra("searchkey"));
		assertEquals("http://m.search.example/s?word=lamp", loaded(second));
	}

	@Test
	public void aboutShowsClientInfoAndDialsDigits() throws Exception {
		final TabAboutActivity about = start(TabAboutActivity.class);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return text(about, R.id.about_connect).length() > 0;
			}
		});
		assertEquals("0571-8888 1234", text(about, R.id.about_connect));
		assertTrue(text(about, R.id.about_intro).startsWith("星河电商成立于2016年"));
		assertEquals("Copyright © 2026 星河电商 版权所有", text(about, R.id.about_copyright));
		click(about, R.id.about_btn);
		Intent call = next(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:057188881234", call.getDataString());
	}

	@Test
	public void scannedCodeShowsTextAndAddressOpensWebView() throws Exception {
		CaptureActivity capture = start(CaptureActivity.class);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("http://shop.example/a", BarcodeFormat.QR_CODE,
				size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent result = next(capture);
		assertEquals(CaptureResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("http://shop.example/a", result.getStringExtra("SCAN_RESULT"));
		CaptureResultActivity page = start(CaptureResultActivity.class, result);
		assertEquals("访问", text(page, R.id.submitBtn));
		click(page, R.id.submitBtn);
		assertEquals("http://shop.example/a", next(page).getStringExtra("webUrl"));
		CaptureResultActivity plain = start(CaptureResultActivity.class,
				new Intent(app(), CaptureResultActivity.class).putExtra("SCAN_RESULT", "hello"));
		assertEquals(View.GONE, plain.findViewById(R.id.submitBtn).getVisibility());
	}

	@Test
	public void mapLoadsConfiguredPlace() {
		QiYeMapActivity map = start(QiYeMapActivity.class);
		assertEquals("http://map.example/marker?lat=30.2741&lng=120.1551",
				shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
