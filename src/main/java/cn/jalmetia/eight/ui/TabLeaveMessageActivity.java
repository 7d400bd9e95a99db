/*
 * Lets the user submit a message: the submit button reads the site and user identifiers from
 * preferences, wraps them with the typed content and contact in an XML body, and posts it on a
 * background HttpTask. The reply goes to TaskHandler, which parses it with Simple XML into a
 * Response and closes the progress dialog. On success the handler either returns the text to the
 * caller or clears the form or opens the history screen, depending on from_type and the stored
 * credentials. The content field is shared by the click listener and the handler, so the result
 * carries the text that was submitted.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TabLeaveMessageActivity extends BaseActivity {
	private Button submitBtn;
	private EditText contentText;
	private EditText contactText;
	/**
	 * Kept as a field so TaskHandler can put the submitted text into the result intent once the
	 * reply arrives.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tableavemessage);
		initLeaveView();
		String name = getString(R.string.tab_menu_message);
		JalmetiaApplication jalmetiaApplication = (JalmetiaApplication) getApplication();
		// setLeftBack runs only when the application's isMenu accepts this screen's menu name.
		if (jalmetiaApplication.isMenu(name)) {
			setLeftBack();
		}
	}

	private void initLeaveView() {
		setCurrentTitle(getString(R.string.leave_lable));
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new OnButtonClickListener());
		contentText = (EditText) findViewById(R.id.editText1);
		contactText = (EditText) findViewById(R.id.editText2);
	}

	class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.submitBtn:
				String siteId = PrefHelper.getSiteId(TabLeaveMessageActivity.this);
				String memUserId = PrefHelper.getUserId(TabLeaveMessageActivity.this);
				content = contentText.getText().toString().trim();
				String contact = contactText.getText().toString().trim();
				String memUserName = PrefHelper.getUserName(TabLeaveMessageActivity.this);
				// The text was trimmed, so whitespace-only content counts as empty and no request
				// is sent.
				if (content.equals("")) {
					Toast.makeText(TabLeaveMessageActivity.this, "留言内容不能为空，请重试", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog opened here is closed by TaskHandler on every reply path,
					// including the exception path.
					buildProgrssDialog(TabLeaveMessageActivity.this.getString(
							R.string.leave_lable), TabLeaveMessageActivity.this
							.getString(R.string.leave_message));
					// siteId, memUserId, content, contact and memUserName are sent.
					final ArrayList<Paramater> mparams = new ArrayList<Paramater>();
					Paramater siteIdPara = new Paramater("siteId", siteId);
					Paramater memUserIdPara = new Paramater("memUserId", memUserId);
					Paramater contentPara = new Paramater("Content", content);
					Paramater contactPara = new Paramater("contact", contact);
					Paramater memUserNamePara = new Paramater("memUserName", memUserName);

					mparams.add(siteIdPara);
					mparams.add(memUserIdPara);
					mparams.add(contentPara);
					mparams.add(contactPara);
					mparams.add(memUserNamePara);
					// The five parameters go under a "messages" root element, in the order they
					// were added.
					String strParamXML = buildXML("messages", mparams);

					final String url = buildUrl("msg/add.xml?", null);
					// The handler is created here on the UI thread, so it runs on the main looper
					// and may touch views and dialogs.
					new HttpTask(url, strParamXML, new TaskHandler()).start();
				}
				break;
			default:
				break;
			}
		}
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strBackinfo = "";
			try {
				// The reply string arrives in msg.obj; null is treated as a network failure in the
				// else branch below.
				strBackinfo = (String) msg.obj;
				Response response = null;
				if (strBackinfo != null) {
					Serializer ser = new Persister();
					response = ser.read(Response.class, strBackinfo);

					if (progress.isShowing()) {
						progress.dismiss();
					}

					// Only code 1 counts as success; any other code shows the failure toast and
					// leaves the form as it is.
					if (response.getCode() == 1) {
						showToast(getString(R.string.leave_message_success));
						// When the extra is absent, from_type defaults to 100, which takes the
						// default branch.
						int type = getIntent().getIntExtra("from_type", 100);
						switch (type) {
						case 0:
							Intent intent = new Intent();
							intent.putExtra("message", content);
							// Result code 0 with the "message" extra hands the submitted text back
							// to the activity that started this screen.
							setResult(0, intent);
							finish();
							break;
						default:

							// An empty stored user name or password clears both fields for a new
							// message; otherwise the history screen is opened.
							if (PrefHelper.getUserName(TabLeaveMessageActivity.this).equals("")
									|| PrefHelper.getUserPassword(
											TabLeaveMessageActivity.this).equals("")) {
								contentText.setText("");
								contactText.setText("");
							} else {
								Intent intent1 = new Intent(
										TabLeaveMessageActivity.this,
										TabHistoryMessageActivity.class);
								startActivity(intent1);
							}
							break;
						}
					} else {
						showToast(getString(R.string.leave_message_fail));
					}
				} else {
					if (progress != null) {
						progress.dismiss();
					}
					showToast("网络状态不佳，请重试");
				}
			} catch (Exception e) {
				// Any parse or runtime error closes the dialog and reports failure, the same as a
				// non-1 code.
				e.printStackTrace();
				progress.dismiss();
				showToast(getString(R.string.leave_message_fail));
			}
		}
	}
}
