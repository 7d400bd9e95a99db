/*
 * Shows one job posting: it reads an "id" extra, requests that record over HTTP, parses the XML
 * reply with Simple XML and fills text views and a WebView from it. HttpTask delivers the reply to
 * a TaskHandler, which runs after onCreate has wired the views, so every field it touches is
 * already set. The HTML body is written to external storage first so the WebView can load it with
 * a file base URL. The content field doubles as a liveness flag: onDestroy sets it to null and the
 * handler then skips its update.
 */
package cn.jalmetia.eight.ui;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.JoinUs;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.widget.ComposerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Menu, back key and WebView navigation all end in either this screen, TabHomeActivity or
 * DetailWebViewActivity.
 */
public class DetailJoinUsActivity extends BaseActivity {

	private TextView title;
	private TextView contact;
	private TextView educationBack;
	private TextView jobTypeName;
	private TextView welfare;
	private TextView workAddress;
	private TextView workExp;
	private TextView workNature;
	private WebView content;
	private ProgressBar proBar;
	private String id;
	/**
	 * True only while the back key is stepping through WebView history, so the page callbacks
	 * leave the progress bar alone during those steps.
	 */
	private boolean isback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinus_detail);
		initView();
		setComposer();
		setCurrentTitle("招聘详情");
		// Read before getDatas, which puts this value into the request query string.
		id = this.getIntent().getStringExtra("id");
		getDatas();
	}

	

	/**
	 * Each composer button closes this screen and opens TabHomeActivity with a toFlag extra.
	 */
	private void setComposer(){
		ComposerLayout clayout = (ComposerLayout) findViewById(R.id.composer_layout);
    	View.OnClickListener  clickit = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent();
				intent.setClass(DetailJoinUsActivity.this, TabHomeActivity.class);
				// Button ids 100 to 104 map to toFlag 4 down to 0, so id 102 sends toFlag 2; any
				// other id starts TabHomeActivity with no toFlag.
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
				DetailJoinUsActivity.this.finish();
			}
		};
    	clayout.setOnComposerClickListener(clickit);
	}
	/**
	 * For id "15" the query part is "dataType=3&id=15". With no network nothing is sent and the
	 * progress bar is not shown.
	 */
	private void getDatas() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("dataType=3&id=").append(id);
		String strUrl = buildUrl("content/contentInfo.xml?",
				stringBuffer.toString());
		JalmetiaUtils mUtils = JalmetiaUtils.getInstance(this);
		boolean isNetOpen = mUtils.checkIsNetAvailable();
		if (isNetOpen) {
			proBar.setVisibility(View.VISIBLE);
			new HttpTask(strUrl, null, new TaskHandler()).start();
		}
	}

	/**
	 * A new handler is created per request, so joinUs starts out null on each reply.
	 */
	class TaskHandler extends Handler {
		private JoinUs joinUs;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// content is null only after onDestroy, so a late reply does not touch released views.
			if (content == null) { // 界面已关闭
				return;
			}
			String xml = (String) msg.obj;
			Serializer serializer = new Persister();
			try {
				// A null obj marks a failed request; parsing is skipped and the network-error
				// toast is shown instead.
				Response response = xml == null ? null : serializer.read(Response.class, xml);
				if (xml == null) {
						proBar.setVisibility(View.GONE);
						showToast("网络状态不佳，请重试");
				} else {
					proBar.setVisibility(View.GONE);
					// If the reply has no posting, joinUs stays null, the next line throws, the
					// catch hides the progress bar and the finally block shows the "no longer
					// exists" toast.
					joinUs = response.getJoinus();
					String contactString = joinUs.getContact();
					
					String contentString =  joinUs.getContent();
					String educationBackString = joinUs.getEducationBack();
					String jobTypeNameString =  joinUs.getJobTypeName();
					String titleString =  joinUs.getTitle();
					String welfareString =  joinUs.getWelfare();
					String workAddressString =  joinUs.getWorkAddress();
					String workExpString = joinUs.getWorkExp();
					String workNatureString = joinUs.getWorkNature();
					
					title.setText(titleString);
					contact.setText(contactString);
					educationBack.setText(educationBackString);
					jobTypeName.setText(jobTypeNameString);
					welfare.setText(welfareString);
					workAddress.setText(workAddressString);
					workExp.setText(workExpString);
					workNature.setText(workNatureString);
					
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(contentString);
					String baseUrl;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						 String sdPath = writeToSDcardFile(stringBuffer.toString());
						 baseUrl = sdPath == null ? null : "file://" + sdPath;
					} else {
						 baseUrl = writeToSDcardFile(stringBuffer.toString());
					}
					// Reset so the page load started here shows and then hides the progress bar.
					isback = false;
					content.loadDataWithBaseURL(baseUrl, stringBuffer.toString(),
							"text/html", "utf-8", baseUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
				proBar.setVisibility(View.GONE);
			}finally{
				// Runs after both success and failure: the right button is bound for collecting,
				// with type "3", only when a posting was parsed.
				if (joinUs != null) {
					setOnRightBtnClickListener("",
							"http://api.app-host.example/service/collects/addcollect.xml?", "3",joinUs.getTitle(),
							joinUs.getId());
				}else if (xml != null) {
					showToast("该信息已不存在");
				}
				
			}
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.joinus_detail_title);
		contact = (TextView) findViewById(R.id.joinus_detail_contact);
		educationBack = (TextView) findViewById(R.id.joinus_detail_educationBack);
		jobTypeName =  (TextView) findViewById(R.id.joinus_detail_jobTypeName);
		welfare =   (TextView) findViewById(R.id.joinus_detail_welfare);
		workAddress = (TextView) findViewById(R.id.joinus_detail_workAddress);
		workExp =  (TextView) findViewById(R.id.joinus_detail_workExp);
		workNature = (TextView) findViewById(R.id.joinus_detail_workNature);
		content = (WebView) findViewById(R.id.joinus_detail_webview);
		proBar = (ProgressBar) findViewById(R.id.progbar);
		initWebView();
		setLeftBack();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = content.getSettings();
		settings.setJavaScriptEnabled(true); // 设置支持Javascript
		settings.setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setDefaultTextEncodingName("UTF-8");
		// Local file pages may not read other files or other origins; these setters exist only
		// from API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		content.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Skipped during a back step, so history navigation never shows the spinner.
				if (!isback) {
					proBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isback) {
					proBar.setVisibility(View.GONE);
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A tapped link is a new load, not a back step.
				isback = false;
				System.out.println(url);
				// The second test holds only when the first seven characters are exactly
				// "mailto:". tel: and mailto: links are consumed with no action; every other link
				// opens in DetailWebViewActivity with the title "供求详情".
				if (url.substring(0, 4).endsWith("tel:")
						|| "mailto:".endsWith(url.substring(0, 7))) {
				} else {
					Intent intent = new Intent(DetailJoinUsActivity.this,
							DetailWebViewActivity.class);
					intent.putExtra("title", "供求详情");
					intent.putExtra("url", url);
					startActivity(intent);
				}

				// Returning true keeps every tapped link out of this WebView.
				return true;
			}
		});
		// Downloads are handed to whatever app handles ACTION_VIEW for that URL.
		content.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	// 点击回退按钮使WebView执行回退操作，而不是退出Activity
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has no history, the key goes to the base class and the screen closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && content.canGoBack()) {
			isback = true;
			content.goBack(); // 执行回退操作
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		content.clearView();
		content.clearHistory();
		content.clearDisappearingChildren();
		content.clearCache(true);
		// Nulling content is the signal TaskHandler checks before any UI update.
		content = null;
		System.gc();
		DetailJoinUsActivity.this.finish();
	}

	// 文件操作
	public String writeToSDcardFile(String szOutText) {
		String filePath = null;
		OutputStream outStream = null;

		// Returns null without writing when external storage is not mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (!sdCardExist) {
			return null;
		}
		try {
			String fileDir = Environment.getExternalStorageDirectory()
					.getPath() + File.separator + "history";
			JalmetiaUtils.getInstance().makeDirs(fileDir);
			File txtFile = new File(fileDir + File.separator + "history.html");
			// Each call reuses the same history/history.html, and the new stream overwrites the
			// previous posting's body.
			txtFile.createNewFile();
			outStream = new FileOutputStream(txtFile);
			byte[] bytez = szOutText.getBytes("UTF-8");
			outStream.write(bytez);
			outStream.flush();
			filePath = txtFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		} finally {
			if (outStream != null){
				try {				
					outStream.close();		
				} catch (Exception e) {
							e.printStackTrace();
				}
			}
		}
		// Null when any step failed; otherwise the absolute path of the written file.
		return filePath;
	}
}
