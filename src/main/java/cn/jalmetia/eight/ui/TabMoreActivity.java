/*
 * Shows the application's "more" menu split over three rounded lists and carries out the action of
 * a tapped item. initView reads the menu list from the application and splits it by index into
 * three groups. Each list's click listener adds its group's start offset, so processItemClick
 * always indexes the full moreItemList. processItemClick matches the item's name against string
 * resources to dial, share, show a version dialog, open the scanner or push list, or start the
 * activity given by formatClassInstance. moreItemList is shared by initView, processItemClick and
 * hasApn, so initView must set it before any tap.
 */
package cn.jalmetia.eight.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.adapter.TabMoreAdapter;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.ClientInfo;
import cn.jalmetia.eight.bean.Config;
import cn.jalmetia.eight.bean.TabMenu;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.PrefHelper;
import cn.jalmetia.eight.widget.CornerListView;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class TabMoreActivity extends BaseActivity {

	private TextView title;
	private CornerListView moreList1;
	private CornerListView moreList2;
	private CornerListView moreList3;

	/**
	 * The full menu list as the application returns it; the click offsets index into this list.
	 */
	private List<TabMenu> moreItemList;
	private List<TabMenu> moreItemList1;
	private List<TabMenu> moreItemList2;
	private List<TabMenu> moreItemList3;

	private TabMoreAdapter mTabMoreAdapter;
	TabMoreAdapter moreAdapter1;
	TabMoreAdapter moreAdapter2;
	TabMoreAdapter moreAdapter3;
	JalmetiaApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_tab_more);
		initView();
	}

	private void initView() {
		moreList1 = (CornerListView) findViewById(R.id.more_list_id1);
		moreList2 = (CornerListView) findViewById(R.id.more_list_id2);
		moreList3 = (CornerListView) findViewById(R.id.more_list_id3);
		setCurrentTitle(getString(R.string.main_more));
		application = (JalmetiaApplication) getApplication();
		// This may be null; then all three groups stay empty and the lists show no rows.
		moreItemList = application.getMoreList();

		List<TabMenu> moreItemList1 = new ArrayList<TabMenu>();
		List<TabMenu> moreItemList2 = new ArrayList<TabMenu>();
		List<TabMenu> moreItemList3 = new ArrayList<TabMenu>();

		if (moreItemList != null) {
			// Items 0-3 go to the first group, 4-5 to the second and the rest to the third; each
			// group takes the items the list has.
			for (int i = 0; i < 4 && i < moreItemList.size(); i++) {
				moreItemList1.add(moreItemList.get(i));
			}
			for (int i = 4; i < 6 && i < moreItemList.size(); i++) {
				moreItemList2.add(moreItemList.get(i));
			}
			// For example, with 9 items, indices 6 to 8 land in the third group; with 6 or fewer
			// it stays empty.
			for (int i = 6; i < moreItemList.size(); i++) {
				moreItemList3.add(moreItemList.get(i));
			}
		}
		moreAdapter1 = new TabMoreAdapter(TabMoreActivity.this, moreItemList1);
		moreAdapter2 = new TabMoreAdapter(TabMoreActivity.this, moreItemList2);
		moreAdapter3 = new TabMoreAdapter(TabMoreActivity.this, moreItemList3);

		moreList1.setAdapter(moreAdapter1);
		moreList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				processItemClick(position);
			}
		});
		moreList2.setAdapter(moreAdapter2);
		moreList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 of the second list is item 4 of the full list.
				processItemClick(position + 4);
			}
		});
		moreList3.setAdapter(moreAdapter3);
		moreList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 of the third list is item 6 of the full list.
				processItemClick(position + 6);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void processItemClick(int position) {
		// The position is an index into the full menu list, so the second and third lists pass an offset.
		TabMenu menu = moreItemList.get(position);
		// The branch is picked by comparing the item's display name with string resources, so
		// changing those strings changes the dispatch.
		if (menu.getName().equals(getString(R.string.more_call_lable))) {
			Config config = application.getConfig();
			ClientInfo clientInfo = config.getClientInfo();
			String phoneNum = clientInfo.getPhone().trim();

			// Keep only the digits of the configured phone number
			StringBuffer phoneStr = new StringBuffer("tel:");
			for (int i = 0; i < phoneNum.length(); i++) {
				if ((phoneNum.charAt(i) >= '0' && phoneNum.charAt(i) <= '9')) {
					phoneStr.append(phoneNum.charAt(i));
				}
			}
			Uri uri = Uri.parse(phoneStr.toString());
			// ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			this.startActivity(intent);
		} else if (menu.getName().equals(getString(R.string.more_share_lable))) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.more_share_lable));
			intent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.more_share_message));
			// The share chooser is titled with this activity's title.
			startActivity(Intent.createChooser(intent, getTitle()));
		} else if (menu.getName().equals(getString(R.string.more_check_lable))) {
			buildProgrssDialog(null, getString(R.string.user_check_message));
			TaskHandler mHandler = new TaskHandler();
			// After 1000 ms the runnable closes the progress dialog and shows the latest-version
			// dialog; the TaskHandler only provides a main-looper Handler to post on.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (progress.isShowing()) {
						progress.dismiss();
					}
					new AlertDialog.Builder(TabMoreActivity.this)
							.setTitle(getString(R.string.check_version))
							.setMessage(getString(R.string.latest_version))
							.setPositiveButton(
									getString(R.string.tipword_confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
				}
			}, 1000);
		} else if (menu.getName().equals(getString(R.string.more_code_lable))) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 1; onActivityResult only passes the result on to the superclass.
			startActivityForResult(intent, 1);
		} else if (menu.getName().equals(getString(R.string.more_push_lable))) {
			Intent intent = new Intent(this, ApnListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
		} else {
			// A null class means the item has no target, and the tap does nothing.
			if (formatClassInstance(menu) != null) {
				Intent intent = new Intent();
				intent.setClass(this, formatClassInstance(menu));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Returns false as soon as any item has that literal name and true otherwise, including for an
	 * empty list; moreItemList must already be set.
	 */
	public boolean hasApn() {
		for (int i = 0; i < moreItemList.size(); i++) {
			if (moreItemList.get(i).getName().equals("推送消息")) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The member entry maps to UserCenterActivity in both branches. The collection entry opens
	 * TabCollectionActivity only when the stored user name and password are both non-empty, and
	 * UserCenterActivity otherwise. Every other entry uses the class its TabMenu carries.
	 */
	private Class formatClassInstance(TabMenu menu) {
		String userName = PrefHelper.getUserName(this);
		String password = PrefHelper.getUserPassword(this);
		if (getString(R.string.tab_menu_member).equals(menu.getName().trim())) {
			if (userName == null || "".equals(userName) || password == null
					|| "".equals(password)) {
				return UserCenterActivity.class;
			} else {
				return UserCenterActivity.class;
			}
		} else if (getString(R.string.tab_menu_collection).equals(
				menu.getName().trim())) {
			if (userName == null || "".equals(userName) || password == null
					|| "".equals(password)) {
				return UserCenterActivity.class;
			} else {
				return TabCollectionActivity.class;
			}
		} else {
			return menu.getInstance();
		}
	}

	/**
	 * Gives the list a fixed height that fits all of its rows: the sum of the row heights plus one
	 * divider between each pair. For example, 3 rows of 60 px with a 2 px divider give 184.
	 */
	private void setListViewHeight(TabMoreAdapter adapter, ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}
}
