/*
 * Shows one article: it fetches its XML by the "id" intent extra, fills the title, date and
 * picture views, and renders the HTML body in a WebView. setDatas either starts an HttpTask whose
 * TaskHandler parses the reply or, when offline, shows an error panel whose refresh button
 * retries. TaskHandler writes the body to a local file and loads it with that file's path as base
 * URL, then wires the right title button to add a collect entry. The isback flag is shared between
 * the back-key handling and the WebViewClient callbacks, and onDestroy nulls the WebView, which
 * TaskHandler checks before touching any view.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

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
import cn.jalmetia.eight.bean.ImgTxt;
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

/**
 * 图文详細
 */
public class ImgTxtDetailActivity extends BaseActivity{
    private static final long serialVersionUID = 1L;
    private static int dataType;
    private TextView imgtxt_time;
    private TextView imgtxt_title;
    private ImageView imagetxt_image;
    /**
     * Holds the HTML body. It is only appended to, so a second successful load adds the new
     * content after the earlier one.
     */
    private StringBuffer buffer = new StringBuffer();
    private NoScrollWebview content;
    private ScrollView vis;
    private ProgressBar proBar;
    private RelativeLayout netErrorLayout;
    private Button refreshBtn;
    private String strUrl;
    //添加收藏做准备
    ImgTxt imgTxt;
//	  添加参数到地址的时候的图文id
    private String id;
    private String idParam;
    private String tParam;
    /**
     * Set to true while going back through WebView history so that the page callbacks leave the
     * scroll view and progress bar alone. Following a link or loading new content resets it to
     * false.
     */
    private boolean isback = false;//是否可以返回的标
    public String path;	
    
    /**
     * Back goes to the previous WebView page and consumes the key whenever there is history; the
     * activity only closes at the first page.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean b=true;
		if(keyCode == KeyEvent.KEYCODE_BACK && content.canGoBack()){
			isback = true;
			content.goBack();
		}else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	
	}
    private ImageLoader loader;
    private DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgtxt_detail);
        initeView();
        setCurrentTitle("资讯详情");
        id = getIntent().getStringExtra("id");
        setDatas(id);
        setComposer();
        loader = ImageLoader.getInstance();
        // Gallery_default is used both while the picture loads and when its URI is empty. Decoded
        // images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()	
		.showStubImage(R.drawable.gallery_default)
		.showImageForEmptyUri(R.drawable.gallery_default)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
    }

    /**
     * Each composer button opens the home tab screen and closes this one. An id outside 100..104
     * starts it with no "toFlag" extra.
     */
    private void setComposer(){
        ComposerLayout clayout = (ComposerLayout)findViewById(R.id.composer_layout);
        View.OnClickListener clickit = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ImgTxtDetailActivity.this, TabHomeActivity.class);
                // composer button ids 100..104 map to home tabs 4..0
                int id = v.getId();
                if(id == 100){
                    intent.putExtra("toFlag", 4);
                }else if(id == 101){
                    intent.putExtra("toFlag", 3);
                }else if(id == 102){
                    intent.putExtra("toFlag", 2);
                }else if(id == 103){
                    intent.putExtra("toFlag", 1);
                }else if(id == 104){
                    intent.putExtra("toFlag", 0);
                }
                startActivity(intent);
                finish();
            }
        };
        clayout.setOnComposerClickListener(clickit);
    }
    private void initeView() {
        imagetxt_image = (ImageView) findViewById(R.id.imgtxt_imgid);
        imgtxt_title = (TextView) findViewById(R.id.imgtxt_titleid);
        imgtxt_time = (TextView) findViewById(R.id.imgtxt_timeid);
        setLeftBack();
        content = (NoScrollWebview) findViewById(R.id.content);
        WebSettings webSettings = content.getSettings();
        webSettings.setJavaScriptEnabled(true);
//		              支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDefaultTextEncodingName("UTF-8");
        content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // On a fresh load the whole scroll view is hidden and the spinner shown until
                // onPageFinished reverses it.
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
                    // After loading, the WebView is stretched to fill its parent.
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                    content.setLayoutParams(mLayoutParams);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	isback = false;
                System.out.println(url);
                // Returning true means the WebView never navigates on its own. A URL starting with
                // "tel:" or "mailto:" is dropped, since "mailto:" ends with the first seven
                // characters only when they equal it, and any other URL is loaded into this same
                // view. A URL shorter than seven characters that is not "tel:" makes substring
                // throw.
                if(url.substring(0, 4).endsWith("tel:")){
                }else if("mailto:".endsWith(url.substring(0, 7))){
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

        });
        // A file download is handed to whatever app handles ACTION_VIEW for that URL.
        content.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        vis = (ScrollView) findViewById(R.id.vis);
        // Starts invisible and becomes visible only when the first page finishes or stays hidden
        // on network error.
        vis.setVisibility(View.INVISIBLE);
        proBar = (ProgressBar) findViewById(R.id.progbar);
    }
    /**
     * Nulling content after clearing it lets a late TaskHandler reply see that the screen is gone
     * and return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        content.clearView();
        content.clearHistory();
        content.clearDisappearingChildren();
        content.clearCache(true);
        content =null;
        System.gc();
        finish();
    }
    /**
     * Used only by the offline retry: five seconds after a refresh that still finds no network, it
     * hides the spinner and shows the error panel again. netErrorLayout is assigned only in the
     * offline branch of setDatas, which is the only place this handler is reached from.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            proBar.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The request asks for dataType=1 and the given id. With a connection, the fetch starts at
     * once. Without one, the error panel and refresh button are looked up and shown, and strUrl is
     * kept so that refresh can repeat the same request.
     */
    private void setDatas(String id) {
        strUrl = buildUrl("content/contentInfo.xml?", new StringBuffer().append("dataType=1&id=").append(id).toString());
        if(JalmetiaUtils.getInstance(ImgTxtDetailActivity.this).checkIsNetAvailable()){
            TaskHandler handler = new TaskHandler();
            HttpTask task = new HttpTask(strUrl, null, handler);
            task.start();
        }else{
            vis.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);
            netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
            netErrorLayout.setVisibility(View.VISIBLE);
            refreshBtn = (Button) findViewById(R.id.refresh);
            refreshBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    netErrorLayout.setVisibility(View.GONE);
                    proBar.setVisibility(View.VISIBLE);
                    if(!JalmetiaUtils.getInstance(ImgTxtDetailActivity.this).checkIsNetAvailable()){
                        // Still offline: a background thread waits five seconds so the spinner
                        // shows, then posts to handler, which runs on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(5000);
                                Message msg = new Message();
                                msg.what=1;
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }else{
                        TaskHandler handler = new TaskHandler();
                        HttpTask task = new HttpTask(strUrl, null, handler);
                        task.start();
                    }
                }
            });
        }
    }
    class TaskHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after onDestroy has set content to null is ignored.
            if(content == null){ // 界面已关闭
                return;
            }
            String resource = (String)msg.obj;
            Serializer serializer = new Persister();
            try {
                // A null reply skips parsing and leads to the network toast. A reply that fails to
                // parse goes to the catch block.
                Response response = resource == null ? null : serializer.read(Response.class, resource);
                proBar.setVisibility(View.GONE);
                if(resource != null){
                    imgTxt = response.getImgtxt();

                    if(imgTxt.getTitle() != null)
                        imgtxt_title.setText(imgTxt.getTitle());
                    if(imgTxt.getReleaseDate() != null){
                        // Shows only the first ten characters of the release date, which drops
                        // anything after a date such as "yyyy-MM-dd".
                        imgtxt_time.setText(imgTxt.getReleaseDate().subSequence(0, 10));
                    }
                    // The first eight characters of the returned picture path are removed and the
                    // rest is put after the image host. With no path, the image view is removed
                    // from the layout.
                    if(imgTxt.getPictureURL()!=null)
                        loader.displayImage("http://imgs.appservice.example"+imgTxt.getPictureURL().substring(8), imagetxt_image, options);
                    else {
                        imagetxt_image.setVisibility(View.GONE);
                    }
                    buffer.append(imgTxt.getContent());
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        String sdPath = writeToSDcardFile(buffer.toString());
                        path = sdPath == null ? null : "file://" + sdPath;
                    }else{
                        path = writeToSDcardFile(buffer.toString());
                    }
                    isback=false;
                    // The same local path is used as both the base URL and the history URL, so
                    // relative links in the body resolve against the history directory.
                    content.loadDataWithBaseURL(path,buffer.toString(), "text/html", "utf-8", path);
                }else{
                    showToast("网络状态不佳，请重试");
                }
            }catch(Exception e){
                e.printStackTrace();
                proBar.setVisibility(View.GONE);
            }finally {
                // The collect button is wired whenever an article was parsed, even if showing it
                // failed later. A reply that arrived but gave no article ends with the "no longer
                // exists" toast.
                if(imgTxt != null){
                    setOnRightBtnClickListener("", "http://api.appservice.example/service/collects/addcollect.xml?", "1", imgTxt.getTitle(), imgTxt.getId());
                }else if(resource != null){
                    showToast("该信息已不存在");
                }
            }
        }
    }
    /**
     * Writes to history/history.html under the app's internal files directory, overwriting the
     * previous article each time, and returns the file path. On any exception it returns null
     * after closing the stream.
     */
    public String writeToSDcardFile(String content){
        OutputStream out = null;
        try{
            String path = getFilesDir().getPath() + File.separator+"history";
            JalmetiaUtils.getInstance().makeDirs(path);
            File history = new File(path + File.separator + "history.html");
            // createNewFile does nothing if the file already exists; the FileOutputStream then
            // truncates it.
            history.createNewFile();
            out = new FileOutputStream(history);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return history.getPath();
        }catch(Exception e){
            e.printStackTrace();
            System.err.println("download fail try again>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }finally{
            if(out != null){
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
