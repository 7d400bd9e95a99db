/*
 * Shows one exhibition's details: onCreate binds the views, configures the WebView and bottom bar,
 * reads the "id" extra and starts a background HttpTask whose reply arrives in TaskHandler on the
 * main thread. The handler parses the XML reply with Simple XML into a Response, fills the text
 * fields, saves the HTML body to external storage and loads it into the WebView with that file as
 * base URL. The isback flag is shared by the back key, the page callbacks and the loader, so the
 * progress bar is left alone while stepping back through WebView history. onDestroy nulls the
 * WebView, and the handler checks for that before touching any view.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Exhibition;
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
 * 展会详情页面
 */
public class DetailFairActivity extends BaseActivity {
	private TextView title,exhibitionAddress,enddate,hostCompany,ranges,releaseDate,// 展会名称,展会地址,结束日期,主办单位
					 undertakeCompany,contact;// 承办单位,联系方式
	
	private WebView content;	// 内容
	private ProgressBar proBar;	// 进度条
	/**
	 * Exhibition id taken from the launching intent; it is sent as the id query parameter.
	 */
	private String id;
	/**
	 * True while a back-key navigation is in progress; the page callbacks then leave the progress
	 * bar alone. It is reset on any link click and before each fresh load.
	 */
	private boolean isback = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fair_detail);
		
		initView();
		setComposer();	// 底部栏点击事件
		
		setCurrentTitle("展会详情");
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		getDatas();		
	}
	
	private void setComposer() {
		ComposerLayout clayout = (ComposerLayout) findViewById(R.id.composer_layout);
		View.OnClickListener clickit = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(DetailFairActivity.this, TabHomeActivity.class);
				// Ids 100 to 104 map in reverse to toFlag 4 to 0, so toFlag equals 104 minus the
				// id. Any other id starts TabHomeActivity with no toFlag and still closes this
				// page.
				switch (v.getId()) { // 获取点击时的id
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
		// For id "57" the query becomes "dataType=4&id=57", which is appended to the contentInfo
		// path.
		StringBuffer paramsStr = new StringBuffer();
		paramsStr.append("dataType=");
		paramsStr.append(4);
		paramsStr.append("&id=");
		paramsStr.append(id);
		String strUrl = buildUrl("content/contentInfo.xml?", paramsStr.toString());
		// With no network, no request is made, the handler never runs and the fields stay empty.
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			proBar.setVisibility(View.VISIBLE);
			HttpTask httpTask = new HttpTask(strUrl, null, new TaskHandler());
			httpTask.start();
		}
	}

	private void initView() {
		title = (TextView)findViewById(R.id.fair_detail_title);
		exhibitionAddress = (TextView)findViewById(R.id.fair_detail_address);
		enddate = (TextView)findViewById(R.id.fair_detail_enddate);
		hostCompany = (TextView)findViewById(R.id.fair_detail_hostCompany);
		ranges = (TextView)findViewById(R.id.fair_detail_ranges);
		releaseDate = (TextView)findViewById(R.id.fair_detail_releaseDate);
		undertakeCompany = (TextView)findViewById(R.id.fair_detail_undertakeCompany);
		contact = (TextView)findViewById(R.id.fair_detail_contact);
		content = (WebView)findViewById(R.id.fair_detail_webview);
		proBar = (ProgressBar)findViewById(R.id.progbar);
		initWebView();
		setLeftBack();
	}
	
	private void initWebView() {
		WebSettings webSettings = content.getSettings();
		// 设置WebView支持JavaScript  
		webSettings.setJavaScriptEnabled(true);
		// A fixed mobile user-agent string is sent with every page request made by this WebView.
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// 设置WebView的文字大小
		webSettings.setTextSize(WebSettings.TextSize.NORMAL );  
		// 设置WebView的编码格式方式  
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 页面内容由字符串加载，不需要读取本地文件
		webSettings.setAllowFileAccess(false);
		// These two settings exist only from API 16, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		
				
		content.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// During a back navigation the bar is not shown, because isback was set by
				// onKeyDown.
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
				isback = false;
				System.out.println(url);
				// tel: 与 mailto: 链接不处理，其余链接在详情页中打开
				if (!url.substring(0, 4).endsWith("tel:") && !("mailto:").endsWith(url.substring(0, 7))) {
					Intent intt = new Intent(DetailFairActivity.this,DetailWebViewActivity.class);
					intt.putExtra("title", "供求详情");
					intt.putExtra("url", url);
					startActivity(intt);
				}
				return true;
			}

		});
		// 下载链接交给系统打开
		content.setDownloadListener(new DownloadListener() {  
		      
		    @Override  
		    public void onDownloadStart(String url, String userAgent,  
		            String contentDisposition, String mimetype, long contentLength) {  
		        // The download is not saved here; the URL is handed to whatever activity handles
		        // ACTION_VIEW for it.
		        Uri uri = Uri.parse(url);  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		        startActivity(intent);  
		    }  
		});
	}
	
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back steps through WebView history first and consumes the key; only with no history
	        // left does the activity handle it.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && content.canGoBack()) {//点击返回按钮的时候判断有没有上一页  
	        	isback = true;
	            content.goBack(); // goBack()表示返回WebView的上一页  
	            return true;  
	        }  
	        return super.onKeyDown(keyCode, event);  
	    }
	

	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	content.clearView();
			content.clearHistory();
			content.clearDisappearingChildren();
			content.clearCache(true);
			// Nulling the field makes a reply that arrives after closing return early in
			// TaskHandler.
			content = null;
			System.gc();
			finish();
	    }
	    
	 /**
	  * Writes the text as UTF-8 to history/history.html on external storage, overwriting the same
	  * file each call, and returns its path. It returns null when storage is not mounted or when
	  * any step throws.
	  */
	 public String writeToSDcardFile(String szOutText) {
		 
		    FileOutputStream fos = null; 
			Exception exception = null;
			
			String path = null;

	        try
	        {
	        	
	        	String state = Environment.getExternalStorageState();
	        	if(!state.equals(Environment.MEDIA_MOUNTED)){
	            	return null;
	            }
	        	
	            File path_f =  Environment.getExternalStorageDirectory();
	            String pagesPath = path_f.getPath() + File.separator + "history"; 
	            JalmetiaUtils.getInstance().makeDirs(pagesPath);
	            File f = new File(pagesPath + File.separator + "history.html");
	            f.createNewFile();
	            
	            fos = new FileOutputStream(f);
	            byte[] info = szOutText.getBytes("UTF-8");
	            fos.write(info);
	            
	            fos.flush();
	            
	            path = f.getPath();
	        } 
	        catch (Exception e)
	        {
	        	exception = e;
	        	e.printStackTrace();
	        	System.err.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	        }
	        finally{
	        	try {
	        		if (fos != null) {
					    fos.close(); 
					    fos = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        // A failure after the file was created still yields null, so callers never get a
	        // partly written path.
	        if (exception != null) {
	        	path = null;
			}
	        return path;
	    }
	
	 /**
	  * Receives the HttpTask result in msg.obj as an XML string, or null when the request produced
	  * nothing.
	  */
	 class TaskHandler extends Handler {

		 /**
		  * Stays null unless parsing succeeds and the response carries an exhibition; the finally
		  * block depends on this.
		  */
		 private Exhibition exhibition;
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (content == null) { // 界面已关闭
					return;
				}
				String result = (String) msg.obj;
				Serializer serializer = new Persister();
				try {
					// Parsing is skipped on a null result, which leads to the network toast below
					// instead.
					Response response = result == null ? null : serializer.read(Response.class, result);
	                if (result == null) {
	                	proBar.setVisibility(View.GONE);
	                	showToast("网络状态不佳，请重试");
	                } else {
	                	proBar.setVisibility(View.GONE);
	                	exhibition = response.getExhibition();
	                	String contentString = exhibition.getContent();
	                	String contactStr = exhibition.getContact();
	                	String enddateStr = exhibition.getEndDate();
	                	String exhibitionAddressStr = exhibition.getExhibitionAddress();
	                	String hostCompanyStr = exhibition.getHostCompany();
	                	String rangesStr = exhibition.getRanges();
	                	String releaseDateStr = exhibition.getReleaseDate();
	                	String titleStr = exhibition.getTitle();
	                	String undertakeCompanyStr = exhibition.getUndertakeCompany();
	                	
	                	title.setText(titleStr);
	                	exhibitionAddress.setText(exhibitionAddressStr);
	                	// Values of ten or more characters are cut to their first ten; a
	                	// 19-character value keeps ten, while null or shorter values are shown
	                	// unchanged.
	                	enddate.setText(enddateStr == null || enddateStr.length() < 10 ? enddateStr : enddateStr.substring(0, 10));
	                	hostCompany.setText(hostCompanyStr);
	                	ranges.setText(rangesStr);
	                	releaseDate.setText(releaseDateStr == null || releaseDateStr.length() < 10 ? releaseDateStr : releaseDateStr.substring(0, 10));
	                	undertakeCompany.setText(undertakeCompanyStr);
	                	contact.setText(contactStr);
	                	
						StringBuffer buffer  = new StringBuffer();
						buffer.append(contentString);
						String localPath = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
							String sdPath = writeToSDcardFile(buffer.toString());
							localPath = sdPath == null ? null : "file://" + sdPath;
						} else {
							localPath = writeToSDcardFile(buffer.toString());
						}
						
						// Clears any stale back flag so the progress callbacks work for the new
						// load.
						isback = false;
	                	// The page is rendered from the string, with the saved file path as both
	                	// base and history URL for resolving relative links.
	                	content.loadDataWithBaseURL(localPath, buffer.toString(), "text/html", "utf-8", localPath);		
	                }
				} catch (Exception e) {
					e.printStackTrace();
					proBar.setVisibility(View.GONE);
				}finally{
					// On success the right-hand button is bound with the collect endpoint, type
					// "4", the title and the id. If a reply arrived but produced no exhibition,
					// for example getExhibition returned null and the next line threw, the user is
					// told the item no longer exists.
					if (exhibition != null) {
						setOnRightBtnClickListener("","http://api.app.example/service/collects/addcollect.xml?","4",exhibition.getTitle(),exhibition.getId());
					} else if (result != null) {
						showToast("该信息已不存在");
					}
				}
			}
		}
}
