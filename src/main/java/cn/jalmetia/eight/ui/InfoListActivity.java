/*
 * Shows the items of one column, fetched as XML, and opens the matching detail screen when a row
 * is tapped. onCreate checks the network, shows the progress dialog and starts an HttpTask on the
 * "url" extra. The reply reaches TaskHandler on the main thread, which parses it into newsList and
 * draws the rows through showRows. The static helpers columnIntent, detailIntent, row and showRows
 * are also used by TabCollectionActivity and TabHistoryMessageActivity. The click listener reads
 * newsList, so a row's position must match its index in the list that was last parsed.
 */
package cn.jalmetia.eight.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.bean.News;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

/**
 * The items of one column (extras columnname and url); a tap opens the item's detail screen.
 */
public class InfoListActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyView;
	/**
	 * Stays null until the first reply is handled; the handler then replaces it with a new list
	 * and builds one row per entry, in the same order.
	 */
	private List<News> newsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
		// With no network, no request is sent and the list is never filled, so only the toast from
		// NetDisable appears.
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			buildProgrssDialog(null, "正在加载...");
			// The handler is built here on the main thread, so handleMessage runs there and can
			// touch views. A null body makes HttpTask send a GET.
			new HttpTask(getIntent().getStringExtra("url"), null, new TaskHandler()).start();
		} else {
			NetDisable(this);
		}
	}

	private void initView() {
		setCurrentTitle(getIntent().getStringExtra("columnname"));
		setLeftBack();
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.list_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes newsList directly because the handler adds exactly one row
				// for each item, in order.
				Intent intent = detailIntent(InfoListActivity.this, newsList.get(position));
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The list of a column, with the extras TabNavigationActivity gives a column without sub-columns.
	 */
	public static Intent columnIntent(Context context, Column column) {
		// getInstance() without a context returns only the stored singleton, so some earlier
		// getInstance(Context) call must have created it. Example result: the server address, then
		// "content/contentList.xml?siteId=S&columnId=12&dataType=1".
		String url = JalmetiaUtils.getInstance().buildUrl("content/contentList.xml?",
				"columnId=" + column.getColumnId() + "&dataType=" + column.getDataType());
		Intent intent = new Intent(context, InfoListActivity.class);
		intent.putExtra("column", column);
		intent.putExtra("url", url);
		intent.putExtra("hasHead", false);
		intent.putExtra("columnname", column.getName());
		return intent;
	}

	/**
	 * The detail screen of the item's dataType with extra id, or null for an unknown type.
	 */
	static Intent detailIntent(Context context, News news) {
		Class<?> cls;
		// Codes 1 to 6 each pick a detail screen; for example, dataType 2 opens
		// ProductDetailActivity with the extra id. Any other code returns null, and both callers
		// then skip startActivity.
		switch (news.getDataType()) {
		case 1:// 图文
			cls = ImgTxtDetailActivity.class;
			break;
		case 2:// 商品
			cls = ProductDetailActivity.class;
			break;
		case 3:// 招聘
			cls = DetailJoinUsActivity.class;
			break;
		case 4:// 展会
			cls = DetailFairActivity.class;
			break;
		case 5:// 企业
			cls = DetailEstabActivity.class;
			break;
		case 6:// 供求
			cls = DetailSupportActivity.class;
			break;
		default:
			return null;
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra("id", news.getId());
		return intent;
	}

	/**
	 * Rows hold "title" and "time"; with none the list hides and the empty text shows.
	 */
	static void showRows(Context context, ListView listView, TextView emptyView,
			List<Map<String, String>> rows) {
		// An empty list hides the ListView and shows the empty text; no adapter is set in that
		// case.
		if (rows.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The keys and view ids pair up by position: "title" goes to item_title and "time" goes to
		// item_time.
		listView.setAdapter(new SimpleAdapter(context, rows, R.layout.item_list,
				new String[] { "title", "time" },
				new int[] { R.id.item_title, R.id.item_time }));
	}

	static Map<String, String> row(String title, String time) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("time", time);
		return row;
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before any other step, so it goes away on every outcome,
			// including the failed-network branch below.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			String xml = (String) msg.obj;
			// HttpTask sends null for an exception or for any status outside 2xx.
			if (xml == null) {
				showToast("网络状态不佳，请重试");
				return;
			}
			// The list is reset to empty before parsing, so a parse error or a reply with no
			// content list still shows the empty text.
			newsList = new ArrayList<News>();
			try {
				Response response = new Persister().read(Response.class, xml);
				if (response.getContentList() != null) {
					newsList = response.getContentList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (News news : newsList) {
				// Items carry no time in this list, so the time column is left blank.
				rows.add(row(news.getTitle(), ""));
			}
			showRows(InfoListActivity.this, listView, emptyView, rows);
		}
	}
}
