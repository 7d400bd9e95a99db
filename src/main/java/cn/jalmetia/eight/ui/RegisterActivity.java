/*
 * Runs the sign-up form: the register button checks the agreement box and then the fields in a
 * fixed order, showing only the first problem found. Valid input is sent as a "member" XML body to
 * member/regist.xml through HttpTask. TaskHandler reads the reply code; on success it stores the
 * account in PrefHelper, sets result 5 and finishes. The login button just closes this screen.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RegisterActivity extends BaseActivity {

	String username, pwd, loginInfo, email_str, phone_str;
	private Button loginBtn, regBtn;
	private EditText userName, password, cpaw, email, phone;
	CheckBox agree_content;
	TextView agree_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		setCurrentTitle(getString(R.string.user_reg_lable));
		loginBtn = (Button) findViewById(R.id.user_reg_login_btn);
		regBtn = (Button) findViewById(R.id.user_reg_reg_btn);
		loginBtn.setOnClickListener(new OnButtonClickListener());
		regBtn.setOnClickListener(new OnButtonClickListener());
		userName = (EditText) findViewById(R.id.user_reg_name_text);
		password = (EditText) findViewById(R.id.user_reg_paw_text);
		cpaw = (EditText) findViewById(R.id.user_cpaw_text);
		email = (EditText) findViewById(R.id.user_reg_email_text);
		phone = (EditText) findViewById(R.id.user_reg_phone_text);
		agree_content = (CheckBox) findViewById(R.id.agree_content);
		// The agreement box starts checked, so sign-up is blocked only if the user unchecks it.
		agree_content.setChecked(true);
		
		agree_txt = (TextView) findViewById(R.id.agree_txt);
		 SpannableString   agreeSpan   =   new   SpannableString("我已阅读和接受《星河电商服务协议》");     
	        // Characters 7 up to 17 are the bracketed agreement title, from 《 to 》, which is
	        // coloured blue; tapping the text opens TextActivity.
	        agreeSpan.setSpan(new   ForegroundColorSpan(Color.BLUE),7,17,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        agree_txt.setText(agreeSpan);
		agree_txt.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(RegisterActivity.this, TextActivity.class);
					startActivity(intent);
			}
		}) ;
	}

	class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.user_reg_reg_btn:
				username = userName.getText().toString().trim();
				pwd = password.getText().toString().trim();
				String cpwd = cpaw.getText().toString().trim();
				email_str = email.getText().toString().trim();
				phone_str = phone.getText().toString().trim();
				boolean isCheck = agree_content.isChecked();
				// Agreement is checked before any field, so an unchecked box hides every field
				// error.
				if (!isCheck) {
					showToast("需先同意平台协议");
					break;
				}
				if (username == null || "".equals(username)) {
					showToast(getString(R.string.username_not_null));
				} else if (pwd == null || "".equals(pwd)) {
					showToast(getString(R.string.paw_not_null));
				} else if (pwd.length() < 6) {
					showToast(getString(R.string.paw_min_length));
				} else if (!cpwd.equals(pwd)) {
					showToast(getString(R.string.paw_not_equal));
				} else if (email_str == null || "".equals(email_str.trim())) {
					showToast(getString(R.string.user_email_input));
				} else if (!JalmetiaUtils.getInstance().checkEmail(email_str)) {
					showToast(getString(R.string.user_email_wrong));
				} else {
					doUserRegister();
				}

				break;
			case R.id.user_reg_login_btn:
				RegisterActivity.this.finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Relies on the fields that onClick just filled; the progress dialog opened here is closed by
	 * TaskHandler when the reply arrives.
	 */
	public void doUserRegister() {
		buildProgrssDialog(getString(R.string.user_reg_lable), getString(R.string.user_reg_message));
		ArrayList<Paramater> params= new ArrayList<Paramater>();
		Paramater namePara = new Paramater("name", username);
		Paramater pwdPara = new Paramater("pwd", pwd);
		Paramater emailPara = new Paramater("email", email_str);
		Paramater phonePara = new Paramater("phone", phone_str);
		params.add(namePara);
		params.add(pwdPara);
		params.add(emailPara);
		params.add(phonePara);
		String paramXml = buildXML("member", params);
		new HttpTask(buildUrl("member/regist.xml?", null), paramXml,
				new TaskHandler()).start();
	}

	/**
	 * Task的返回处理类
	 */
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				// Closed before parsing, so the dialog goes away even when the reply is null or
				// bad and the catch shows the network toast.
				if (progress.isShowing())
					progress.dismiss();
				Response response = serializer.read(Response.class, resource);
				System.err.println(resource);
				System.err.println(response.getCode());
				// Code 1 means success, 2 a taken user name and 3 a taken email; any other code
				// closes the dialog with no message.
				int response_code = response.getCode();
				// 注册成功
				if (response_code == 1) {
					// 保存用户登陆名称和密码
					PrefHelper.setUserName(RegisterActivity.this, username);
					// The trimmed password is stored as typed, along with the email, phone and the
					// member id from the reply.
					PrefHelper.setUserPassword(RegisterActivity.this, pwd);
					PrefHelper.setUserEmail(RegisterActivity.this, email_str);
					PrefHelper.setUserPhone(RegisterActivity.this, phone_str);
					PrefHelper.setUserId(RegisterActivity.this, response
							.getMember().getId());
					SimpleDateFormat dateformat = new SimpleDateFormat(
							"yyyy-MM-dd");
					// The sign-up date is the device's current date as year-month-day, not a value
					// from the server.
					String regtime = dateformat.format(new Date());
					PrefHelper.setUserRegTime(RegisterActivity.this, regtime);

					showToast(getString(R.string.user_reg_success));

					// Result code 5 lets the caller tell that sign-up succeeded.
					RegisterActivity.this
							.setResult(5);
					finish();
				}
				// 用户名重复
				if (response_code == 2) {
					showToast(getString(R.string.user_name_exist));
				}
				// 邮箱重复
				if (response_code == 3) {
					showToast(getString(R.string.user_email_exist));
				}

			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络状态不佳，请重试");
			}
		}

	}
}
