/*
 * Shows a push notification's title and body, taken either from a stored record looked up by
 * apn_id through ApnDaoUtil or from the JPush extras of the launching intent. The
 * notificationdetail_uri button and the back key both call exit. exit goes to ApnListActivity when
 * the screen was opened from a stored record and to TabHomeActivity otherwise, then finishes.
 */
package cn.jalmetia.eight.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.eight.bean.ApnData;
import cn.jalmetia.eight.database.ApnDaoUtil;
import cn.jalmetia.eight.ui.main.BaseActivity;

/**
 *    推送消息通知详情页 
 *
 */
public class NotificationDetailsActivity extends BaseActivity{
	String notificationId;
	String notificationUri;
	String notificationTitle;
	String notificationMessage;
	String notificationApiKey;
	String apn_id;
	private Button back;
	private TextView title,content;
	private TextView title_bar_text;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadLayout();
		// The no-argument findViewById overload binds the views; it must follow loadLayout and
		// precede process, which writes into them.
		findViewById();
		process();
	}
	
	protected void findViewById() {
		title_bar_text = (TextView)findViewById(R.id.title_bar_text);
		title = (TextView)findViewById(R.id.notificationdetail_title);
		content = (TextView)findViewById(R.id.notificationdetail_content);
		back = (Button) findViewById(R.id.notificationdetail_uri);
	}

	protected void loadLayout() {
		setContentView(R.layout.activity_androidpn_detail);
	}

	protected void process() {
		String app_title = getResources().getString(R.string.apns_title);
		title_bar_text.setText(app_title);
		
		Intent intent = getIntent();
		if(intent!=null){
			apn_id = intent.getStringExtra("apn_id");
			// A non-empty apn_id means the notification was opened from the stored list, so its
			// content is read from the database rather than the intent.
			if(apn_id != null && !apn_id.equals("")){
				ApnDaoUtil daoUtil = new ApnDaoUtil(context);
				ApnData data = daoUtil.getApnDataById(apn_id);
				notificationId = data.getId();
				notificationTitle = data.getTitle();
				notificationMessage = data.getContent();
			}else{
				// Without an apn_id the launching intent is taken to be from JPush, and its title
				// and alert text are read with the library's extra keys.
				Bundle bundle = intent.getExtras();
				notificationTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				notificationMessage = bundle.getString(JPushInterface.EXTRA_ALERT);
			}
			
			title.setText(notificationTitle);
			content.setText(notificationMessage);
			
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exit();
				}
			});
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;

		// The back key is consumed and sent through exit, so the user lands on the list or home
		// screen instead of the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK){//android系统默认的返回按钮的功能
			exit();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	public void exit(){
		Intent intent ;
		// Same test as in process, so the exit destination matches where the content came from.
		if(apn_id != null && !apn_id.equals("")){
			intent = new Intent(this, ApnListActivity.class);
		}else{
			intent = new Intent(this, TabHomeActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
