/*
 * Shows one supply/demand entry. onCreate reads the entry id from the launching intent and starts
 * a background HttpTask. TaskHandler parses the returned XML into a Supply, fills the text fields,
 * loads the picture and renders the HTML body in the WebView. The body is first written to a file
 * on external storage so that its path can serve as the page's base URL. Links tapped in the page
 * open in DetailWebViewActivity, downloads go to an external viewer, and the back key walks the
 * WebView history first. onDestroy sets the WebView to null, and the handler checks for that to
 * drop replies that arrive after the screen has closed.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.bean.Supply;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.widget.ComposerLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DetailSupportActivity extends BaseActivity {
	private TextView title, num, overDate, supportTypeName, type;
	private WebView content;
	private ProgressBar proBar;
	private ImageView img;

	private String id;
	private ImageLoader loader;
	private DisplayImageOptions options;
	// 用于监听url是否是返回回到该页
	private boolean isback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_detail);
		initView();
		setComposer();
		setCurrentTitle("供求详情");
		id = getIntent().getStringExtra("id");

		// The reply comes through a Handler created on the main thread, so it is handled only
		// after onCreate returns and after loader and options below have been set.
		getDatas();
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.gallery_default)
				.showImageForEmptyUri(R.drawable.gallery_default).cacheInMemory().cacheOnDisc().build(); 
	}

	private void setComposer() {
		ComposerLayout clayout = (ComposerLayout) findViewById(R.id.composer_layout);
		View.OnClickListener clickit = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailSupportActivity.this, TabHomeActivity.class);
				// Composer buttons with ids 100 to 104 map to toFlag 4 down to 0 for
				// TabHomeActivity. Any other id starts TabHomeActivity with no toFlag extra, and
				// this screen finishes in every case.
				switch (v.getId()) {
				case 100:
					intent.putExtra("toFlag", 4);
					break;
				case 101:
					intent.putExtra("toFlag", 3);
					break;
				case 102:
					intent.putExtra("toFlag", 2);
					break;
				case 103:
					intent.putExtra("toFlag", 1);
					break;
				case 104:
					intent.putExtra("toFlag", 0);
					break;
				}
				startActivity(intent);
				finish();
			}
		};
		clayout.setOnComposerClickListener(clickit);
	}

	private void getDatas() {
		// Requests the entry as XML with dataType 6 and the id from the intent. If the network
		// check fails, nothing is sent and the screen stays empty with no message.
		String url = buildUrl("content/contentInfo.xml?", "dataType=6&id=" + id);
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			proBar.setVisibility(View.VISIBLE);
			HttpTask task = new HttpTask(url, null, new TaskHandler());
			task.start();
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.support_detail_title);
		num = (TextView) findViewById(R.id.support_detail_num);
		overDate = (TextView) findViewById(R.id.support_detail_overtime);
		supportTypeName = (TextView) findViewById(R.id.support_detail_suppyTypeName);
		type = (TextView) findViewById(R.id.support_detail_type);
		img = (ImageView) findViewById(R.id.support_detail_img);
		content = (WebView) findViewById(R.id.support_detail_webview);
		proBar = (ProgressBar) findViewById(R.id.progbar);
		initWebView();

		setLeftBack();
	}

	private void initWebView() {
		WebSettings webSettings = content.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持脚本
		// 设置支持javascript
		webSettings
				.setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		webSettings.setTextSize(WebSettings.TextSize.NORMAL); // 设置字体大小
		webSettings.setDefaultTextEncodingName("UTF-8"); // 设置字体编码类型

		content.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				// Loads started by the back key keep isback true, so history steps neither show
				// nor hide the progress bar.
				if (!isback)
					proBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				if (!isback)
					proBar.setVisibility(View.GONE);
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// A tapped link is never loaded in this WebView, because returning true keeps the
				// entry on screen. URLs not excluded by the prefix check below open in
				// DetailWebViewActivity under the same title, and isback is cleared so later loads
				// drive the progress bar again.
				isback = false;
				System.out.println(url);
				// tel: 和 mailto: 链接不处理
				if (!url.substring(0, 4).endsWith("tel:")
						&& !"mailto:".endsWith(url.substring(0, 7))) {
					Intent intent = new Intent(DetailSupportActivity.this,
							DetailWebViewActivity.class);
					intent.putExtra("title", "供求详情");
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
		});
		
		content.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the WebView; the URL goes to whatever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url); 
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through pages visited inside the WebView before leaving the screen.
		// isback marks these loads so onPageStarted and onPageFinished skip the progress bar.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& content.canGoBack()) {
			isback = true;
			content.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class TaskHandler extends Handler {
		/**
		 * Stays null when the reply is missing or cannot be read. The finally block uses this to
		 * choose between enabling the favourite button and the "no longer exists" message.
		 */
		private Supply supply; // 供求对象

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy sets content to null, so a reply that arrives after the screen has closed
			// is dropped here.
			if (content == null) { // 界面已关闭
				return;
			}
			String xml = (String) msg.obj; // 接收返回数据
			Serializer serializer = new Persister();
			try {
				// A null xml means the request failed and gets the network toast. A reply that
				// fails to parse, or holds no Supply, throws in the else branch and lands in the
				// catch, leaving supply null.
				Response response = xml == null ? null : serializer.read(Response.class, xml);
				if (xml == null) {
					proBar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				} else {
					proBar.setVisibility(View.GONE);

					supply = response.getSupply();

					String resultS = supply.getContent();
					String num_Str = supply.getNum();
					String img_Str = supply.getPictureURL();
					String overDate_Str = supply.getOverDate();
					String suppyTypeName_Str = supply.getSuppyTypeName();
					String title_Str = supply.getTitle();
					String type_Str = supply.getType();

					type.setText(type_Str);
					title.setText(title_Str);
					supportTypeName.setText(suppyTypeName_Str);
					// Only the first ten characters of the over date are shown. A 19-character
					// value keeps characters 0 to 9, while a null or shorter value is shown as is.
					overDate.setText(overDate_Str == null || overDate_Str.length() < 10 ? overDate_Str : overDate_Str.substring(0, 10));
					num.setText(num_Str);

					if (img_Str != null) {
						img.setVisibility(View.VISIBLE);
						// The returned picture path keeps everything after its first eight
						// characters, appended to a fixed image host. A null path hides the image
						// view instead.
						img_Str = "http://imgs.vendor.example"
								+ img_Str.substring(8);
						loader.displayImage(img_Str, img, options);
					}else{
						img.setVisibility(View.GONE);
					}
					
					StringBuffer mBuffer = new StringBuffer();
					mBuffer.append(resultS);
					String publishurl = "";
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						String sdPath = writeToSDcardFile(mBuffer.toString());
						publishurl = sdPath == null ? null : "file://" + sdPath;
					} else {
						publishurl = writeToSDcardFile(mBuffer.toString());
					}

					// This fresh load should drive the progress bar, so isback is cleared before
					// loading.
					isback = false;
					content.loadDataWithBaseURL(publishurl, mBuffer.toString(),
							"text/html", "utf-8", publishurl);
				}
			} catch (Exception e) {
				e.printStackTrace();
				proBar.setVisibility(View.GONE);
			}finally{
				// Runs after both success and failure. A parsed entry wires the right-hand button
				// to add it to favourites with type 6, its title and its id. A received reply
				// without an entry reports that the item no longer exists; a null reply has
				// already shown the network toast.
				if(supply != null){
					setOnRightBtnClickListener("",
							"http://api.vendor.example/service/collects/addcollect.xml?",
							"6", supply.getTitle(), supply.getId());
				}else if (xml != null) {
					showToast("该信息已不存在");
				}
			}
		}

	}

	/**
	 * 存储在SDcard上面
	 * */
	public String writeToSDcardFile(String szOutText) {

		OutputStream os = null;

		try {
			final String fileDir;
			// Returns null without writing when external storage is not mounted, and the caller
			// then loads the page with a null base URL.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return null;
			}

			fileDir = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "history";
			JalmetiaUtils.getInstance().makeDirs(fileDir);

			// Every call overwrites the same history/history.html, so only the most recently
			// opened entry is kept on storage.
			File history = new File(fileDir + File.separator
					+ "history.html");
			history.createNewFile();

			os = new FileOutputStream(history);
			os.write(szOutText.getBytes("UTF-8"));
			os.flush();

			return history.getPath();
		} catch (Exception e) {
			// Any I/O failure is logged and becomes a null result; the stream is closed in finally
			// either way.
			e.printStackTrace();
			System.err.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the page, history and cache, then sets content to null so that late TaskHandler
		// replies are ignored.
		content.clearView();
		content.clearHistory();
		content.clearDisappearingChildren();
		content.clearCache(true);
		content = null;
		System.gc();
		finish();
	}

}
