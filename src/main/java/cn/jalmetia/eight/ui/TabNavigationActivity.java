/*
 * Loads the navigation column tree from the server and shows it as an expandable list. onCreate
 * prepares the view, then either fetches navigation.xml on an HttpTask or reports that the network
 * is down. mHandler parses the reply with Simple XML and gives the first-level columns to
 * NavExpandableAdapter. Tapping a group without second-level columns opens InfoListActivity with a
 * content-list URL; groups that have children are left to expand. The progress dialog opened
 * before the request is closed in the handler's finally block.
 */
package cn.jalmetia.eight.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.adapter.NavExpandableAdapter;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.Column;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.bean.TabMenu;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TabNavigationActivity extends BaseActivity {
	private ExpandableListView exListView;
	private ProgressDialog dialog;
	private String urlStr;
	private Serializable secondColumns;
	private String hasHead;
	/* 一級標題名稱 */
	private String name;
	/**
	 * Set to true when the navigation title is among the application's "more" menu entries; it
	 * chooses the list's bottom padding.
	 */
	Boolean isMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabnavigation);
		initView();

		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			getDateFromNet();
		} else {
			NetDisable(this);
		}
	}

	private void getDateFromNet() {
		dialog = new ProgressDialog(this);
		dialog.show();
		String navUrl = buildUrl("/clientInfo/v1008/navigation.xml?", null);
		Log.i("tag", "navUrl=======>" + navUrl);
		new HttpTask(navUrl, null, mHandler).start();
	}

	private void initView() {
		String name = getString(R.string.tab_menu_navigation);
		setCurrentTitle(name);
		JalmetiaApplication jalmetiaApplication = (JalmetiaApplication) getApplication();
		if (jalmetiaApplication.isMenu(name)) {
			setLeftBack();
		}
		exListView = (ExpandableListView) findViewById(R.id.expandableLv);
		// 親項隱藏箭頭
		exListView.setGroupIndicator(null);
		ArrayList<TabMenu> moreitem = jalmetiaApplication.getMoreList();
		// Every entry is checked, and getMoreList must not return null here.
		for (int i = 0; i < moreitem.size(); i++) {
			if (getString(R.string.tab_menu_navigation).equals(
					moreitem.get(i).getName())) {
				isMenu = true;
			}
		}

		if (!isMenu) {
			// The bottom padding is 85 px when navigation is not in the "more" menu and none when
			// it is.
			exListView.setPadding(0, 0, 0, 85);
		} else {
			exListView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Created when the activity is constructed, so it is bound to the main looper and can update
	 * views.
	 */
	private Handler mHandler = new Handler() {
		private List<Column> alist;

		@Override
		public void handleMessage(android.os.Message msg) {
			// A null reply makes the XML read throw; the exception is caught, the user is told and
			// the dialog is closed.
			String resource = (String) msg.obj;
			Log.i("tag", "navUrl==resource=====>" + resource);
			Serializer serializer = new Persister();
			try {
				Response response = serializer.read(Response.class, resource);
				alist = response.getFirstColumns();
				// A missing or empty column list shows the "no navigation" toast instead of an
				// adapter.
				if (alist != null && alist.size() > 0) {
					exListView.setAdapter(new NavExpandableAdapter(
							TabNavigationActivity.this, alist));
					exListView
							.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								/* 一级栏目ID */
								private String columnId;
								/* 一级栏目类型 */
								private int dataType;

								@Override
								public boolean onGroupClick(
										ExpandableListView parent, View v,
										int groupPosition, long id) {

									boolean flag = false;
									final Column firstColumn = alist
											.get(groupPosition);
									// Only leaf groups are handled here and return true, which
									// consumes the click; groups with second-level columns return
									// false so the list expands or collapses them.
									if (firstColumn.getSecondColumns() == null) {
										columnId = firstColumn.getColumnId();
										dataType = firstColumn.getDataType();
										name = firstColumn.getName();// 一级标题名
										StringBuffer sb = new StringBuffer();
										// For example, columnId "12" with dataType 3 gives
										// "columnId=12&dataType=3", which is appended to
										// content/contentList.xml?.
										sb.append("columnId=" + columnId);
										sb.append("&dataType=" + dataType);
										String str = sb.toString();
										String urlStr = JalmetiaUtils.getInstance()
												.buildUrl(
														"content/contentList.xml?",
														str);
										Intent intent = new Intent(
												TabNavigationActivity.this,
												InfoListActivity.class);
										intent.putExtra("column", firstColumn);
										intent.putExtra("url", urlStr);
										intent.putExtra("hasHead", false);
										intent.putExtra("columnname", name);
										startActivity(intent);
										flag = true;

									}
									return flag;
								}

							});
				} else {
					Toast.makeText(TabNavigationActivity.this, "暂无导航信息",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络状态不佳，请重试");
			} finally {
				// Runs on success, on an empty list and on a parse failure, so the dialog never
				// stays open after a reply.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	};
}
