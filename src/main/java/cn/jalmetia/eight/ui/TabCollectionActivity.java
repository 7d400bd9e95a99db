/*
 * Lists the collected items of the logged-in member. onCreate requests the collect list for the
 * stored user id. TaskHandler parses the reply into collectList and draws title-only rows through
 * InfoListActivity.showRows. A tap hands the matching entry to InfoListActivity.detailIntent.
 * collectList is shared by the handler and the click listener, so rows and list entries must stay
 * in the same order.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.News;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

/**
 * The logged-in member's collections; a tap opens the item's detail screen.
 */
public class TabCollectionActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyView;
	/**
	 * Null until the first reply arrives, and replaced completely on each reply.
	 */
	private List<News> collectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			buildProgrssDialog(null, "正在加载...");
			// Example result: "...collects/collectList.xml?siteId=S&userId=U". With no stored id,
			// the request is still sent, with userId left blank.
			String url = buildUrl("collects/collectList.xml?", "userId=" + PrefHelper.getUserId(this));
			new HttpTask(url, null, new TaskHandler()).start();
		} else {
			NetDisable(this);
		}
	}

	private void initView() {
		setCurrentTitle("我的收藏");
		// As a bottom tab the screen has no back button.
		if (((JalmetiaApplication) getApplication()).isMenu(getString(R.string.tab_menu_collection))) {
			setLeftBack();
		}
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.list_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into collectList because the handler adds one row for
				// each entry, in order.
				Intent intent = InfoListActivity.detailIntent(TabCollectionActivity.this,
						collectList.get(position));
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			String xml = (String) msg.obj;
			if (xml == null) {
				showToast("网络状态不佳，请重试");
				return;
			}
			// Reset to empty before parsing, so a parse failure or a missing collect list ends in
			// the empty text instead of old data.
			collectList = new ArrayList<News>();
			try {
				Response response = new Persister().read(Response.class, xml);
				if (response.getCollectList() != null) {
					collectList = response.getCollectList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (News news : collectList) {
				rows.add(InfoListActivity.row(news.getTitle(), ""));
			}
			// Uses the same row layout and empty-view switching as the column list.
			InfoListActivity.showRows(TabCollectionActivity.this, listView, emptyView, rows);
		}
	}
}
