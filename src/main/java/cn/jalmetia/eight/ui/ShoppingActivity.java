/*
 * Builds the shopping home screen: a banner pager of adverts, a flipping headline ticker and a
 * grid of top-level channels. When the network is up, onCreate starts two HttpTasks that report to
 * TaskHandler with what code 1 for adverts and 2 for navigation columns, and the replies may
 * arrive in either order. After the advert reply, a daemon Timer runs ChangeGalleryTask every five
 * seconds. That task posts the next page index to handler, so the pager moves on the UI thread,
 * and onDestroy cancels the timer.
 */
package cn.jalmetia.eight.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.adapter.MyPageChangeListener;
import cn.jalmetia.eight.adapter.MyViewPagerAdapter;
import cn.jalmetia.eight.adapter.PagerContentProvider;
import cn.jalmetia.eight.adapter.ShoppingChannelAdapter;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.Adver;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.bean.News;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.PrefHelper;
import cn.jalmetia.eight.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ShoppingActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog dialog;

	private NoScrollGridView mGridView;

	/**
	 * Top-level columns from the navigation reply, shown in the grid.
	 */
	private List<Column> columnList;

	private ViewPager viewPager;

	private PagerContentProvider pagerContentProvider;

	private int[] picIds = { R.drawable.model_banner, R.drawable.model_banner,
			R.drawable.model_banner, R.drawable.model_banner,
			R.drawable.model_banner };

	/**
	 * Adverts from reply 1. Their count sets the number of banner pages and indicator dots, and
	 * the point where ChangeGalleryTask wraps back to page 0.
	 */
	private List<Adver> adList;

	private ViewFlipper mFlipper;

	private ScrollView mScrollView;

	private LinearLayout mainLinearLayout;

	private LinearLayout circleViewsLayout;

	private FrameLayout viewpager_layout;

	/**
	 * Headlines taken from the application object rather than from this screen's requests.
	 */
	private List<News> newsList;

	private Timer timer;

	/**
	 * Runs on the main thread, so the timer thread hands page changes here instead of moving the
	 * ViewPager itself; arg1 carries the target page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			viewPager.setCurrentItem(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_home);
		initeViews();
		// Without a network neither request is sent: NetDisable is called instead and no dialog is
		// shown.
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			dialog = new ProgressDialog(this);
			dialog.show();
			String url = buildUrl("adver/indexAdver.xml?", null);
			// Both requests share one progress dialog, and only the reply with what code 2
			// dismisses it.
			new HttpTask(url, null, new TaskHandler(), 1).start();
			String baseUrl = "/clientInfo/v1008/navigation.xml?";
			url = buildUrl(baseUrl, null);
			new HttpTask(url, null, new TaskHandler(), 2).start();
		} else {
			NetDisable(this);
		}
	}

	private void initeViews() {
		setCurrentTitle(PrefHelper.getClientKeyword(this));
		mainLinearLayout = (LinearLayout) findViewById(R.id.main_linearLayout);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.news_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.news_up_out));

		mGridView = (NoScrollGridView) findViewById(R.id.gv_home);
		viewPager = (ViewPager) findViewById(R.id.main_viewPager);

		viewpager_layout = (FrameLayout) findViewById(R.id.viewpager_layout);
		circleViewsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
		// The banner keeps a 600 by 250 shape from the stored screen width: 1080 gives a height of
		// 450, and a missing width gives 0.
		int width = PrefHelper.getPreference(this).getInt(
				"screenwidth", 0);
		int height = width * 250 / 600;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.rightMargin = 0;
		viewpager_layout.setLayoutParams(params);
		initNewsView();
		setOnRightBtnClickListener(this);
	}

	/**
	 * Fills the ticker with one text view per headline, each opening its detail screen on tap.
	 * Flipping starts only when there is at least one headline.
	 */
	private void initNewsView() {
		JalmetiaApplication app = (JalmetiaApplication) getApplication();
		newsList = app.getNewsList();
		if (newsList == null || newsList.isEmpty()) {
			return;
		}
		// The final loop variable lets each click listener keep its own News item.
		for (final News news : newsList) {
			TextView tv = new TextView(this);
			tv.setText(JalmetiaUtils.getInstance(this).formatString(
					news.getTitle(), 18));
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(getResources().getColor(R.color.color_w_black));
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShoppingActivity.this.toDetial(news);
				}
			});
			mFlipper.addView(tv);

		}
		mFlipper.startFlipping();
	}
	
	/**点击对应的新闻，跳转至详情界面
	 */
	public void toDetial(News news) {
		// The news data type chooses the detail activity, with types 1 to 6 as on the search
		// screen. Unlike search, no from_type extra is added.
		String dataId = news.getId();
		Intent intent = new Intent();
		intent.putExtra("id", dataId);
		int itemType = news.getDataType();
		switch (itemType) {
		case 1:// 图文
			intent.setClass(this, ImgTxtDetailActivity.class);
			break;
		case 2:// 商品
			intent.setClass(this, ProductDetailActivity.class);
			break;
		case 3:// 招聘
			intent.setClass(this, DetailJoinUsActivity.class);
			break;
		case 4:// 展会
			intent.setClass(this, DetailFairActivity.class);
			break;
		case 5:// 企业介绍版
			intent.setClass(this, DetailEstabActivity.class);
			break;
		case 6:// 企业工会
			intent.setClass(this, DetailSupportActivity.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the scroll until after layout, so each return to this screen starts at
		// the top.
		mScrollView.post(new Runnable() {

			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
				mScrollView.invalidate();
			}
		});
	}

	/**
	 * Handles both replies, and msg.what tells which request a reply answers.
	 */
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null body or bad XML ends up in the catch, which tells the user. The dialog is
			// closed by reply 2, whether it succeeds or fails.
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			try {
				Response response = serializer.read(Response.class, resource);
				if (msg.what == 1) {
					adList = response.getAdvers();
					if (adList == null || adList.isEmpty()) {
						showToast("取广告出错!");
					} else {
						// One indicator per advert. The page listener then takes the indicator
						// image views from the same provider instance so it can highlight the
						// current page.
						ArrayList<View> circleViews = PagerContentProvider
								.getInstance().getCircleViews(ShoppingActivity.this,
										adList.size());
						for (int i = 0; i < circleViews.size(); i++) {
							circleViewsLayout.addView(circleViews.get(i));
						}
						ArrayList<View> views = PagerContentProvider
								.getInstance().getPicViews(ShoppingActivity.this, adList);
						viewPager.setAdapter(new MyViewPagerAdapter(views));
						viewPager
								.setOnPageChangeListener(new MyPageChangeListener(
										PagerContentProvider.getInstance()
												.getCircleImageViews()));
						// A daemon timer that pages the banner; onDestroy cancels it.
						timer = new Timer(true);
						// The first change comes after 5 seconds, then one every 5 seconds.
						timer.schedule(new ChangeGalleryTask(), 5000, 5000);
					}
				} else if (msg.what == 2) {
					if (dialog != null) {
						dialog.dismiss();
					}
					columnList = response.getFirstColumns();
					mGridView.setAdapter(new ShoppingChannelAdapter(
							ShoppingActivity.this, columnList));
					// A transparent selector hides the grid's pressed highlight.
					mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (msg.what == 2 && dialog != null) {
					dialog.dismiss();
				}
				showToast("网络状态不佳，请重试");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only if the advert reply had adverts.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Picks the next banner page on the timer thread. With 5 adverts, page 4 goes to 0 and page 2
	 * goes to 3; with no adverts it resends the current page.
	 */
	class ChangeGalleryTask extends TimerTask {

		@Override
		public void run() {
			try {
				Message msg = handler.obtainMessage();
				int currentPosition = viewPager.getCurrentItem();
				if (adList == null || adList.isEmpty()) {
					msg.arg1 = currentPosition;
				} else if (adList.size() - 1 == currentPosition) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = currentPosition + 1;
				}

				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) { // 标题栏右侧按钮点击事件
	}

}
