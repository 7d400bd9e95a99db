/*
 * Lists the logged-in member's leave messages, each with the day it was added. onCreate requests
 * the list for the stored user id. TaskHandler builds rows from the parsed messages and hands them
 * to InfoListActivity.showRows. No click listener is set, so the rows do nothing when tapped.
 */
package cn.jalmetia.eight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.LeaveMessage;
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
 * The logged-in member's leave messages with their dates.
 */
public class TabHistoryMessageActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
		if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
			buildProgrssDialog(null, "正在加载...");
			// This request names the user parameter memUserId, while the collect list uses userId.
			String url = buildUrl("msg/msgList.xml?", "memUserId=" + PrefHelper.getUserId(this));
			new HttpTask(url, null, new TaskHandler()).start();
		} else {
			NetDisable(this);
		}
	}

	private void initView() {
		setCurrentTitle("我的留言");
		setLeftBack();
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.list_empty);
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
			// Rows are added while the reply is parsed. If an exception is thrown partway through,
			// the rows added before it are still shown.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				Response response = new Persister().read(Response.class, xml);
				if (response.getMessageList() != null) {
					for (LeaveMessage message : response.getMessageList()) {
						// A missing date becomes "", so the length check below never sees null.
						String date = message.getAddDate() == null ? "" : message.getAddDate();
						// Only the day of yyyy-MM-ddTHH:mm:ss is shown.
						if (date.length() > 10) {
							// A 19-character value such as yyyy-MM-ddTHH:mm:ss keeps its first 10
							// characters. Values of 10 characters or fewer are left as they are.
							date = date.substring(0, 10);
						}
						rows.add(InfoListActivity.row(message.getContent(), date));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			InfoListActivity.showRows(TabHistoryMessageActivity.this, listView, emptyView, rows);
		}
	}
}
