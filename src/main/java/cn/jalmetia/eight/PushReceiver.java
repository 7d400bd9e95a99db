/*
 * Handles push broadcasts. A received notification is saved to the local push table with its
 * title, its alert text and the current time. An opened notification starts the details screen
 * with the broadcast's extras attached. Any other action is ignored.
 */
package cn.jalmetia.eight;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jalmetia.eight.database.ApnDaoUtil;
import cn.jalmetia.eight.ui.NotificationDetailsActivity;
import cn.jpush.android.api.JPushInterface;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// 保存收到的推送
			String title = bundle == null ? null : bundle
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// With no extras both title and content stay null and a row with null text is still
			// inserted.
			String content = bundle == null ? null : bundle
					.getString(JPushInterface.EXTRA_ALERT);
			// Minute precision only, so pushes that arrive within the same minute store the same
			// time text.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.getDefault()).format(new Date());
			new ApnDaoUtil(context).insertApn(title, content, time);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent i = new Intent(context, NotificationDetailsActivity.class);
			if (bundle != null) {
				i.putExtras(bundle);
			}
			// The context here belongs to a receiver, not an activity, and starting an activity
			// from such a context needs a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
