/*
 * Fetches one enterprise record by the "id" extra and shows its text fields, optional picture and
 * HTML body. getDatas starts an HttpTask when the network is up, and its TaskHandler parses the
 * XML reply into a Response with Simple XML's Persister and fills the views. The HTML is also
 * written to external storage so its file URL can serve as the WebView base URL. Links tapped in
 * the page open DetailWebViewActivity, downloads go to an ACTION_VIEW intent, and the composer
 * menu jumps to a TabHomeActivity tab. isback keeps the progress bar hidden while the back key
 * walks WebView history.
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
import cn.jalmetia.eight.bean.Establishment;
import cn.jalmetia.eight.bean.Response;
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

public class DetailEstabActivity extends BaseActivity{
	private TextView title;
	private TextView address;
	private TextView contact;
	private TextView industry;
	private ImageView img;
	private WebView content;
	private String id;
	private ProgressBar proBar;
	/**
	 * Set true when back navigates inside the WebView; reset to false on link taps and on each new
	 * content load.
	 */
	private boolean isback = false;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		initView();
		setComposer();
		setCurrentTitle("企业详情");
		id = getIntent().getStringExtra("id");
		// loader and options are assigned after the request starts; the handler uses them only
		// when its message is processed on the main looper, which is after onCreate returns.
		getDatas();
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.gallery_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.gallery_default) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}
	private void setComposer() {
		ComposerLayout clayout = (ComposerLayout)findViewById(R.id.composer_layout);		
		View.OnClickListener clickit = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(DetailEstabActivity.this, TabHomeActivity.class);
				
				// Menu child ids 100 to 104 map to toFlag 4 down to 0, so 101 gives 3; any other
				// id starts TabHomeActivity with no toFlag. This screen is closed in every case.
				int id = v.getId();
				if(id == 100) {
					intent.putExtra("toFlag", 4);
				} else if(id == 101) {
					intent.putExtra("toFlag", 3);
				} else if(id == 102) {
					intent.putExtra("toFlag", 2);
				} else if(id == 103) {
					intent.putExtra("toFlag", 1);
				} else if(id == 104) {
					intent.putExtra("toFlag", 0);
				}
				
				startActivity(intent);
				finish();
			}
		};
		clayout.setOnComposerClickListener(clickit);
	}

	private void getDatas() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("dataType=5&id=");
		
		String strUrl = null;

		// For id "42" the query becomes "dataType=5&id=42".
		buffer.append(id);
		strUrl = buildUrl("content/contentInfo.xml?", buffer.toString());

		// Without a network nothing is requested and no message is shown.
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) { // 检查网络
			proBar.setVisibility(View.VISIBLE);
			new HttpTask(strUrl, null, new TaskHandler()).start();
		}
	}

	private void initView() {
		title = (TextView)findViewById(R.id.company_detail_title);
		address = (TextView)findViewById(R.id.company_detail_address);
		industry = (TextView)findViewById(R.id.company_detail_industry);
		contact = (TextView)findViewById(R.id.company_detail_contact);
		img = (ImageView)findViewById(R.id.company_detail_img);
		content = (WebView)findViewById(R.id.company_detail_webview);
		proBar = (ProgressBar)findViewById(R.id.progbar);
		initWebView();
		setLeftBack();
	}
	
	/**
	 * 初始化webView
	 */
	private void initWebView() {
		WebSettings webSettings = content.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		webSettings.setTextSize(WebSettings.TextSize.NORMAL); //TextSize.SMALLEST为最小一级缩放，LARGEST为最大一级  
		webSettings.setDefaultTextEncodingName("UTF-8");  
		// These file-URL access settings exist only from API 16 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		content.setWebViewClient(new WebViewClient() {  
			public void onPageStarted(WebView view, String url, Bitmap favicon) { 
				if (!isback) {
					proBar.setVisibility(View.VISIBLE);
				}
			}
			public void onPageFinished(WebView view, String url) {   
				if (!isback) {
					proBar.setVisibility(View.GONE);
				}
			}			 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isback = false;
				System.out.println(url);
			    // URLs matched by this test get no action; all others open in
			    // DetailWebViewActivity, and returning true stops the WebView from navigating
			    // itself.
			    if (url.substring(0, 4).endsWith("tel:") || "mailto:".endsWith(url.substring(0, 7))) {
					 
				} else {
					Intent i = new Intent(DetailEstabActivity.this, DetailWebViewActivity.class);
					i.putExtra("title","供求详情");
					i.putExtra("url", url);
					DetailEstabActivity.this.startActivity(i);
				}
				
				return true;
			}  
		});  
		//对于外部软件app的启动
		content.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				DetailEstabActivity.this.startActivity(intent);
			}
		});
	}

	class TaskHandler extends Handler {
		private Establishment estab;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy sets content to null, so a reply arriving after the screen closes is
			// dropped.
			if (content == null) { // 界面已关闭
				return;
			}
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			try {		
				// A null msg.obj marks a failed request; a parse error goes to the catch block.
				Response response = resource == null ? null : serializer.read(Response.class, resource);
				
				if(resource == null) {
					proBar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");					
				} else {
					proBar.setVisibility(View.GONE);
					
					estab = response.getEstablishment();
					final String estabContent = estab.getContent();
					String pictureURL = estab.getPictureURL();
					String estabTitle = estab.getTitle();
					String estabContact = estab.getContact();
					String estabAddress = estab.getEnterpriseAddress();
					String estabIndustry = estab.getIndustry();
					title.setText(estabTitle);
					address.setText(estabAddress);
					contact.setText(estabContact);
					industry.setText(estabIndustry);
					if (pictureURL != null) {
						img.setVisibility(View.VISIBLE);
						// The first 8 characters of the path are dropped before the host is
						// prefixed, so "abcdefgh/a.jpg" becomes the host followed by "/a.jpg".
						pictureURL = "http://imgs.appsite.example" + pictureURL.substring(8);
						loader.displayImage(pictureURL, img, options);
					} else {
						img.setVisibility(View.GONE);
					}
					StringBuffer buffer = new StringBuffer();
					buffer.append(estabContent);
					String fileUrl = "";
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						String sdPath = writeToSDcardFile(buffer.toString());
						fileUrl = sdPath == null ? null : "file://" + sdPath;
					} else {
						fileUrl = writeToSDcardFile(buffer.toString());
					}
					isback = false;
					content.loadDataWithBaseURL(fileUrl, buffer.toString(), "text/html", "utf-8", fileUrl);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				proBar.setVisibility(View.GONE);
			} finally {
				// estab is a handler field set only after a successful parse; then the favourite
				// button is wired with type "5", the title and the id. A reply that could not be
				// parsed into a record shows a notice that the item no longer exists.
				if (estab != null) {
					setOnRightBtnClickListener("", "http://api.appsite.example/service/collects/addcollect.xml?", "5",
							estab.getTitle(), estab.getId());
				} else if (resource != null) {
					showToast("该信息已不存在");
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first steps through WebView history, and only leaves the screen when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && content.canGoBack()) {
			isback = true;
			content.goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}		
		return flag;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		content.clearView();// 清除当前webview显示的页面
		content.clearHistory();// 清除浏览历史
		content.clearDisappearingChildren();// 暂停所有布局变换的动画处理
		content.clearCache(true);// 清除其缓存
		content = null;
		System.gc(); // 通知系统回收
		finish();
	}	
	
	/**
	 * Writes the HTML as UTF-8 to history/history.html on external storage, overwriting any
	 * earlier copy. It returns the file path, or null when storage is not mounted or writing
	 * throws.
	 */
	public String writeToSDcardFile(String szOutText)
	{

		String fileName = null;
		OutputStream output = null;
		try
		{	
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				String path = Environment.getExternalStorageDirectory()
						.getPath() + File.separator + "history";				
				JalmetiaUtils.getInstance().makeDirs(path);				
				File file = new File(path + File.separator + "history.html");
				file.createNewFile();
				output = new FileOutputStream(file);
				byte[] buf = szOutText.getBytes("UTF-8");
				output.write(buf);
				output.flush();
				fileName = file.getPath();
				return fileName;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			return null;
		} finally {
			// The stream is closed on every path, including after a failed write.
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
		   }
	    }
	}

}
