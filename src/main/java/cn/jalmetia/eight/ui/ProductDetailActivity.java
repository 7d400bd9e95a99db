/*
 * Shows one product's details: onCreate reads an "id" extra and setDatas requests the product XML,
 * or shows a retry panel when there is no network. TaskHandler receives the reply on the main
 * thread, parses it into a Product, fills the title, date, price and image views, writes the HTML
 * description to external storage and loads it into the WebView. The isback flag is shared by the
 * key handler and the WebViewClient, so that going back in WebView history does not hide or
 * re-scroll the page. A composer menu leaves for TabHomeActivity with a tab index.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Product;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.widget.ComposerLayout;
import cn.jalmetia.eight.widget.NoScrollWebview;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProductDetailActivity extends BaseActivity {

	private static final long serialVersionUID = 1L;
	private TextView product_time, product_title;
	private ImageView product_image;
	private Button refreshBtn;
	private NoScrollWebview content;
	private StringBuffer buffer = new StringBuffer();
	private String id;
	private String strUrl;
	private RelativeLayout netErrorLayout;
	private ScrollView vis;
	private ProgressBar proBar;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private TextView price, member_price;
	/**
	 * Set by the last parsed reply and read in TaskHandler's finally block; once set, it stays set
	 * for later replies that fail.
	 */
	Product product;

	/**
	 * True while the WebView is going back in its history, so page start and finish callbacks
	 * leave the scroll view and progress bar alone; cleared when a link is followed or new content
	 * is loaded.
	 */
	private boolean isback =false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through WebView history first and consumes the key; only when there is no
		// history left does the activity handle it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && content.canGoBack()) {
			isback = true;
			content.goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// initeView must run before setDatas, which uses vis and proBar at once when the network
		// is down.
		initeView();
		setCurrentTitle("商品详情");
		id = getIntent().getStringExtra("id");
		setDatas(id);

		//点击底部菜单添加进
		setComposer();
		// Set after setDatas has started the request, but TaskHandler runs on the main looper, so
		// the image loader is ready before any reply is handled.
		loader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.gallery_default)
		.showImageForEmptyUri(R.drawable.gallery_default)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	/**
	 * 点击底部菜单添加
	 */
	private void setComposer() {
		ComposerLayout clayout = (ComposerLayout) this.findViewById(R.id.composer_layout);
		View.OnClickListener clickit = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductDetailActivity.this, TabHomeActivity.class);

				// Composer item ids 100 to 104 map to toFlag 4 down to 0; any other id starts
				// TabHomeActivity with no toFlag extra, and this activity finishes in every case.
				switch(v.getId()){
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

	private void initeView() {
		product_image = (ImageView) findViewById(R.id.product_imgid);
		product_title = (TextView) findViewById(R.id.product_titleid);
		product_time = (TextView) findViewById(R.id.product_timeid);
		price = (TextView) findViewById(R.id.price);
		member_price = (TextView) findViewById(R.id.member_price);
		setLeftBack();
		content = (NoScrollWebview) findViewById(R.id.content);

		WebSettings webSettings = content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		content.setBackgroundColor(Color.TRANSPARENT);
		// The scroll view and progress bar swap visibility around each page load the user started.
		content.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(!isback){
					vis.setVisibility(View.GONE);
					proBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(!isback){
				vis.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.GONE);
				// After a load, the WebView is reset to fill its parent and the scroll view
				// returns to the top.
				LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				content.setLayoutParams(mLayoutParams);
				vis.scrollTo(0, 0);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never navigates by itself: links are loaded
				// here through loadUrl, and a tel: link is not loaded.
				isback=false;
				System.out.println(url);
				if (url.substring(0, 4).endsWith("tel:")||"mailto:".endsWith(url.substring(0,7))) {
					// tel: and mailto: links are not loaded
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		content.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads are handed to whichever app handles ACTION_VIEW for the URL.
				Uri uri = Uri.parse(url);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);

			}

		});

		vis = (ScrollView) findViewById(R.id.vis);
		// Hidden until the first page finishes, so the empty layout is not shown while the request
		// is in flight.
		vis.setVisibility(View.INVISIBLE);
		proBar = (ProgressBar) findViewById(R.id.progbar);
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting content to null afterwards is what TaskHandler checks to skip a reply that
		// arrives after the screen has closed.
		content.clearView();
		content.clearHistory();
		content.clearDisappearingChildren();
		content.clearCache(true);
		content = null;
		System.gc();
		finish();

	}

	private void setDatas(String id) {
		// The query asks for dataType 2 and the given id; an absent "id" extra is appended as the
		// text "null".
		strUrl = buildUrl("content/contentInfo.xml?", new StringBuffer().append("dataType=2&id=").append(id).toString());

		JalmetiaUtils utils = JalmetiaUtils.getInstance(this);
		boolean res = utils.checkIsNetAvailable();
		if (res) {
			new HttpTask(strUrl, null, new TaskHandler()).start();
		} else {
			vis.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
			netErrorLayout.setVisibility(View.VISIBLE);
			refreshBtn = (Button) findViewById(R.id.refresh);
			// Retry checks the network again: still offline shows the progress bar for five
			// seconds and then brings back the error panel through handler; online sends the same
			// request again.
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					netErrorLayout.setVisibility(View.GONE);
					proBar.setVisibility(View.VISIBLE);
					JalmetiaUtils utils = JalmetiaUtils.getInstance(ProductDetailActivity.this);
					boolean isAvailable = utils.checkIsNetAvailable();
					if (!isAvailable) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								SystemClock.sleep(5000);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}).start();

					} else {
						new HttpTask(strUrl, null, new TaskHandler()).start();
					}
				}
			});
		}
	}
	/**
	 * Created as the activity is built, so it runs on the main thread and can touch views when the
	 * five-second retry thread posts to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			proBar.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
		}
	};

	public String path;

	/**
	 * Task的返回处理类
	 */
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (content == null) { // 界面已关闭
				return;
			}
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();

			try {
				// A null reply means the request failed; it skips parsing and shows a network
				// toast, and parse errors go to the catch, which only hides the progress bar.
				Response response = resource == null ? null : serializer.read(Response.class, resource);
				proBar.setVisibility(View.GONE);
				if (resource == null) {
					showToast("网络状态不佳，请重试");
				} else {
					product = response.getProduct();
					// 商品名称
					if (product.getTitle() != null) {
						product_title.setText(product.getTitle());
					}

					// 发布时间
					if (product.getReleaseDate() != null) {
						// Only the first ten characters of the release date are shown.
						product_time.setText(product.getReleaseDate().subSequence(0, 10));
					}
					//会员价格
					if (product.getMemberPrice() != null) {
						member_price.setText("￥"+product.getMemberPrice());
					}
					price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					// 商品价格
					if (product.getPrice() != null) {
						// This exact price string is shown as the text "面议" in place of an amount.
						if ("999999.90".equals(product.getPrice())) {
							price.setText("面议");
						}else{
							price.setText("￥"+product.getPrice());
						}

					}


					//商品图片
					if (product.getPictureUrl() != null) {
						// The first eight characters of the picture path are dropped and the rest
						// is appended to the image host.
						loader.displayImage("http://imgs.shopapp.example"
								+ product.getPictureUrl().substring(8),
								product_image, options);

					} else {
						product_image.setVisibility(View.GONE);
					}

					// 内容介绍网络处理加载方式
					buffer.append(product.getContent());

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						String sdPath = writeToSDcardFile(buffer.toString());
						path = sdPath == null ? null : "file://" + sdPath;
					} else {
						path = writeToSDcardFile(buffer.toString());
					}
					isback = false;
					content.loadDataWithBaseURL(
							path,
							buffer.toString(),
							"text/html", "utf-8", path);
				}

			} catch (Exception e) {
				e.printStackTrace();
				proBar.setVisibility(View.GONE);
			} finally {
				// Runs even after an exception: a parsed product enables the right-hand button to
				// add it to favourites with its title and id, while a reply with no usable product
				// shows that the item no longer exists.
				if (product != null) {
					setOnRightBtnClickListener("","http://api.shopapp.example/service/collects/addcollect.xml?", "2",product.getTitle(),product.getId());
				}else if (resource != null) {
					showToast("该信息已不存在");
				}
			}
		}

	}

	/**
	 * Writes the text to history/history.html on external storage, replacing any earlier copy, and
	 * returns the file path; it returns null when storage is not mounted or writing fails.
	 * getBytes uses the platform default charset, which on Android is UTF-8 and matches the
	 * encoding given to the WebView.
	 */
	public String writeToSDcardFile(String szOutText) {
		FileOutputStream szWriter = null;
		try {
			String status = Environment.getExternalStorageState();

			if (status.equals(Environment.MEDIA_MOUNTED)) {
				byte[] byteContent = szOutText.getBytes();

				String szFileDirName = Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ "history";
				// The directory must exist before createNewFile, or the file cannot be created.
				JalmetiaUtils.getInstance().makeDirs(szFileDirName);
				File fCreateFile = new File(szFileDirName + File.separator
						+ "history.html");
				fCreateFile.createNewFile();

				szWriter = new FileOutputStream(fCreateFile);
				szWriter.write(byteContent, 0, byteContent.length);
				szWriter.flush();
				return fCreateFile.getPath();

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		} finally {
			if (szWriter != null) {
				try {
					szWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

}
