/*
 * A base for the app's screens. It adds each screen to the application on create and removes it on
 * destroy. Its title bar helpers look up optional views and do nothing when the layout has none.
 * The collect button builds an XML body with buildXML and posts it through HttpTask; TaskHandler
 * then shows a toast based on the parsed reply code. It also holds the progress dialog that
 * subclass handlers dismiss.
 */
package cn.jalmetia.eight.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.LoginActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Base of the app's screens: the title bar, the collect button and small helpers.
 */
public class BaseActivity extends Activity {

	/**
	 * Set by buildProgrssDialog and closed by the subclasses' handlers; each call replaces the
	 * previous dialog.
	 */
	protected ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JalmetiaApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JalmetiaApplication.getInstance().removeActivity(this);
	}

	public void setCurrentTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.title_bar_text);
		// The null check lets layouts without a title bar use these helpers.
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setLeftBack() {
		Button left = (Button) findViewById(R.id.title_bar_left);
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void setOnRightBtnClickListener(View.OnClickListener listener) {
		Button right = (Button) findViewById(R.id.title_bar_right);
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(listener);
		}
	}

	/**
	 * The collect button of the detail screens: logged out, it opens the login screen.
	 */
	public void setOnRightBtnClickListener(String text, final String url,
			final String dataType, final String title, final String id) {
		Button right = (Button) findViewById(R.id.title_bar_right);
		if (right == null) {
			return;
		}
		// A null or empty label falls back to the default collect text.
		right.setText(text == null || "".equals(text) ? "收藏" : text);
		setOnRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = PrefHelper.getUserName(BaseActivity.this);
				String pwd = PrefHelper.getUserPassword(BaseActivity.this);
				// Uses the same logged-in test as the member center: a non-empty name and a
				// non-empty stored hash.
				if (!"".equals(name) && !"".equals(pwd)) {
					List<Paramater> params = new ArrayList<Paramater>();
					params.add(new Paramater("userId", PrefHelper
							.getUserId(BaseActivity.this)));
					params.add(new Paramater("siteId", PrefHelper
							.getSiteId(BaseActivity.this)));
					params.add(new Paramater("dataType", dataType));
					params.add(new Paramater("title", title));
					params.add(new Paramater("id", id));
					// Example body:
					// <collect><userId>U</userId><siteId>S</siteId><dataType>1</dataType><title>A&amp;B</title><id>7</id></collect>.
					// A non-null body makes HttpTask send a POST.
					new HttpTask(url, buildXML("collect", params),
							new TaskHandler()).start();
				} else {
					startActivity(new Intent(BaseActivity.this,
							LoginActivity.class));
				}
			}
		});
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String xml = (String) msg.obj;
			if (xml == null) {
				showToast("网络状态不佳，请重试");
				return;
			}
			try {
				Response response = new Persister().read(Response.class, xml);
				// Only code 1 counts as success. Any other code, or a parse error, shows the
				// failure toast.
				showToast(response.getCode() == 1 ? "收藏成功" : "收藏失败");
			} catch (Exception e) {
				e.printStackTrace();
				showToast("收藏失败");
			}
		}
	}

	public String buildUrl(String path, String params) {
		return JalmetiaUtils.getInstance(this).buildUrl(path, params);
	}

	/**
	 * Element names are written as given; only the values pass through escape. A null list gives
	 * just the empty root element.
	 */
	public String buildXML(String root, List<Paramater> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(root).append(">");
		if (params != null) {
			for (Paramater p : params) {
				sb.append("<").append(p.getName()).append(">");
				sb.append(escape(p.getValue()));
				sb.append("</").append(p.getName()).append(">");
			}
		}
		sb.append("</").append(root).append(">");
		return sb.toString();
	}

	private String escape(String value) {
		if (value == null) {
			return "";
		}
		// The & is replaced first, so the & characters added by the other entities are not escaped
		// again. For example, "<a>" becomes "&lt;a&gt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void buildProgrssDialog(String title, String message) {
		// Each call creates and shows a new dialog and drops the reference to the old one.
		progress = new ProgressDialog(this);
		progress.setTitle(title);
		progress.setMessage(message);
		progress.show();
	}

	public void NetDisable(Context context) {
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
}
