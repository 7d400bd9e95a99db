/*
 * Runs a paged keyword search and lists the hits. A search started from the search icon or the
 * Enter key resets to page 1 and calls getData. getData posts siteId, title and pageNo on an
 * HttpTask, and the XML reply comes back to TaskHandler on the UI thread. TaskHandler parses the
 * reply with Simple XML, appends the rows to alist and advances pageNo. The scroll listener asks
 * for the next page once the list is scrolled to its footer, guarded by isLoadMore and isLoading.
 * Tapping a row turns the prefix of its element id into a content type and opens the matching
 * detail screen.
 */
package cn.jalmetia.eight.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.adapter.SearchListViewAdapter;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.bean.SearchInfo;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SearchActivity extends BaseActivity {
	/**
	 * The trimmed search term is captured only when page 1 is requested, so later pages keep
	 * querying the same term even if the box has been edited since.
	 */
	private String title;
	/**
	 * Holds all results loaded so far for the current search. The adapter shows this same list, so
	 * it is cleared in place rather than replaced.
	 */
	private ArrayList<SearchInfo> alist = new ArrayList<SearchInfo>();
	private ListView lv;
	private ProgressBar proBar;
	private TextView resultTitle;
	private TextView resultCount;
	private AutoCompleteTextView autoTextView;
	private ImageView searchBtn;
	private SearchListViewAdapter listAdapter;
	/**
	 * The next page to request. It starts at 1 and goes up only after a page comes back with rows.
	 */
	private int pageNo = 1;
	private LinearLayout loadingView;
	private int totalCount;// 所有元素的个数
	private int visibleCount;// 每屏现实的个数
	/**
	 * Index of the last visible row, footer included, as last reported by onScroll.
	 */
	private int lastVisiable=0;
	/**
	 * The rows from the most recent reply, or null when the reply has none.
	 */
	private ArrayList<SearchInfo> tempAlist = new ArrayList<SearchInfo>();
	/**
	 * Becomes false once a later page returns no rows. That stops automatic loading and keeps the
	 * footer hidden until a new search sets it back to true.
	 */
	private boolean isLoadMore = true;
	/** 请求未回复时为true，滑到底部不再重复请求同一页 */
	private boolean isLoading = false;
	private Button search_cancle;
	/**
	 * The views are built first. setLeftBack is called only when the application reports the
	 * search tab tag as a menu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
		String tag = getString(R.string.tab_menu_search);
		JalmetiaApplication application = (JalmetiaApplication) getApplication();
		if (application.isMenu(tag))
			setLeftBack();
	}

	/**
	 * Attached to the search icon in initView.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new search restarts at page 1 with an empty list, so the handler builds a fresh
			// adapter instead of appending to old results; the list is told that it was emptied.
			pageNo = 1;
			isLoadMore = true;
			alist.clear();
			if (listAdapter != null) listAdapter.notifyDataSetChanged();
			getData();
		}
	}

	/**
	 * Finds the views and wires the cancel button, the Enter key and icon search triggers, the row
	 * tap and the bottom-scroll loader. The footer is added here, before the handler first calls
	 * setAdapter, which older Android versions require.
	 */
	private void initView() {
		setCurrentTitle("搜索");

		lv = (ListView) findViewById(R.id.listView1);
		resultTitle = (TextView) findViewById(R.id.textView1);
		resultCount = (TextView) findViewById(R.id.textView2);
		search_cancle=(Button) findViewById(R.id.search_cancle);
		search_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		proBar = (ProgressBar) findViewById(R.id.s_loading_bar);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.auto_et_search);
		// 调起软键盘
		autoTextView.requestFocus();
		// 回车时收起软键盘并重新搜索
		autoTextView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key-up only, so one press of Enter starts one search rather than two.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive())
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					// The same reset as the search icon: back to page 1 with an empty list.
					pageNo = 1;
					isLoadMore = true;
					alist.clear();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();
					getData();
				}
				// Returning false leaves the key event unconsumed, so the text view still handles
				// it.
				return false;
			}
		});

		searchBtn = (ImageView) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new MyClickListener());
		loadingView=getLoadingView();
		lv.addFooterView(loadingView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击的是底部加载更多View
				if (position >= alist.size()) {
					return;
				}
				String infoType="";
				// The full element id is passed on as the detail id. Only its prefix before the
				// last underscore selects the type; for example, tw_12 gives the prefix tw and
				// type 1.
				String infoId=alist.get(position).getElementId();
				String elementId=alist.get(position).getElementId().substring(0, alist.get(position).getElementId().lastIndexOf("_"));
//				tw      sp          zp         zh               qy		gq
//				图文	    商品    		招聘		展会		企业介绍版		企业工会
					if(elementId.equals("tw")){
						infoType = "1";
				    }else if(elementId.equals("sp")){
				    	infoType = "2";
				    }else if(elementId.equals("zp")){
				    	infoType = "3";
				    }else if(elementId.equals("zh")){
				    	infoType = "4";
				    }else if(elementId.equals("qy")){
				    	infoType = "5";
				    }else if(elementId.equals("gq")){
				    	infoType = "6";
				    }
				toDetailInfo(infoType,infoId);
			}
		});
		// 当滑到底部时自动加载
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
//				当滚动到底，并松手，执行
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisiable==listAdapter.getCount()&&visibleCount <totalCount&& isLoadMore&& !isLoading){
					 getData();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisiable=firstVisibleItem+visibleItemCount-1;// 最后一个可见项的位置，显示底部View时等于数据个数
				visibleCount=visibleItemCount;
				totalCount=totalItemCount;
				// The footer shows only when the rows overflow the screen and more pages may
				// follow. A result list that fits on one screen never shows it.
				if(visibleCount <totalCount && isLoadMore){
					loadingView.setVisibility(View.VISIBLE);
				}else{
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Receives the reply for whichever page getData requested. msg.obj holds the response body, or
	 * null when the request failed.
	 */
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared first, so any outcome, an error included, lets the next scroll send a
			// request again.
			isLoading = false;
			try {
				String resource = (String) msg.obj;
				proBar.setVisibility(View.GONE);
				if (resource == null) {
					showToast("网络状态不佳，请重试");
				} else {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,resource);
					Log.e("tag", "搜索结果resource=======>"+resource);
					tempAlist = (ArrayList<SearchInfo>) response.getSearchList();
					// On page 1 a new adapter is built even when there are no results, so the
					// previous search's rows leave the list.
					if(pageNo==1){						
						if(tempAlist==null){
							showToast("对不起，没找到您想要的内容");
						}else{
							alist.addAll(tempAlist);
							// pageNo advances only when rows arrive, so a page whose request fails
							// is asked for again on the next trigger.
							pageNo++;
						}
						listAdapter = new SearchListViewAdapter(SearchActivity.this,alist);
						lv.setAdapter(listAdapter);
					}else{
						if(tempAlist==null){
							showToast("没有更多的数据了");
							loadingView.setVisibility(View.GONE);
							isLoadMore = false;
						}else{
							alist.addAll(tempAlist);
							listAdapter.notifyDataSetChanged();
							pageNo++;
						}
					}
						// The header uses the term saved by getData for page 1 and the running
						// total, for example 20 rows after two pages of 10.
						resultTitle.setText("“"+title + "”" + "的搜索结果是：");
						resultCount.setText(alist.size() + "条");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络状态不佳，请重试");
			}
		}
	}

	/**
	 * Sends the request for the current pageNo. isLoading stays true until TaskHandler runs.
	 */
	private void getData() {
		isLoading = true;
		// Only the first page reads the term from the box and shows the top progress bar; later
		// pages continue that search and rely on the list footer instead.
		if(pageNo==1){
			title=autoTextView.getText().toString().trim();
			proBar.setVisibility(View.VISIBLE);
		}
		// All three values go into the XML body that buildXML builds for the search request.
		String siteId=PrefHelper.getSiteId(this);
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater siteIdPara=new Paramater("siteId",siteId);
		Paramater titlePara=new Paramater("title",title);
		Paramater pageNoPara=new Paramater("pageNo",String.valueOf(pageNo));
		params.add(siteIdPara);
		params.add(titlePara);
		params.add(pageNoPara);
		 String paramXml = buildXML("search",params);
		 String url = buildUrl("search/s.xml?", null);
		 // The TaskHandler is created here on the UI thread, so its handleMessage runs on that
		 // thread and may touch views.
		 new HttpTask(url, paramXml, new TaskHandler()).start();
		}
	
	/**
	 * Parses the type string as a number and puts the id and a from_type of 3 into the intent.
	 * Types 1 to 6 then choose the detail activity.
	 */
	private void toDetailInfo(String info,String infoId) {
		int infoType=Integer.parseInt(info);
		Intent intent = new Intent();
		intent.putExtra("id", infoId);
		intent.putExtra("from_type", 3);
		switch (infoType) {
		case 1://图文
			intent.setClass(SearchActivity.this, ImgTxtDetailActivity.class);
			break;
		case 2://商品
			intent.setClass(SearchActivity.this, ProductDetailActivity.class);
			break;
		case 3://招聘
			intent.setClass(SearchActivity.this, DetailJoinUsActivity.class);
			break;
		case 4://展会
			intent.setClass(SearchActivity.this, DetailFairActivity.class);
			break;
		case 5://企业介绍版
			intent.setClass(SearchActivity.this, DetailEstabActivity.class);
			break;
		case 6://企业工会
			intent.setClass(SearchActivity.this, DetailSupportActivity.class);
			break;
		default:
			break;
		}
		SearchActivity.this.startActivity(intent);

	}
	/**
	 * 自定义listview加载更多View
	 */
	private LinearLayout getLoadingView() {
        // The spinner and the label sit in a wrap-sized horizontal row, which the outer layout
        // then centers across the footer width.
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(this);
        // 15 pixels of right padding keep the spinner apart from the text.
        progressBar.setPadding(0, 0, 15, 0);
        innerLayout.addView(progressBar, new LinearLayout.LayoutParams(  
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));//Kind of childview LayoutParamas
  
        //第2个子view
        TextView textView = new TextView(this);  
        textView.setText("加载中...");  
        textView.setGravity(Gravity.CENTER_VERTICAL);
        innerLayout.addView(textView, new LinearLayout.LayoutParams(  //Kind of childview LayoutParamas
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        innerLayout.setGravity(Gravity.CENTER);//居中显示
        
        //在子view外层再添加1个外层，用以显示居中
        LinearLayout outerLayout = new LinearLayout(this);  
        outerLayout.addView(innerLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        outerLayout.setGravity(Gravity.CENTER);
        
        return outerLayout;
    }
}
