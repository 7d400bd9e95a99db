/*
 * Login screen that checks the name and password are non-empty, wraps them in XML under a "member"
 * root and posts it with HttpTask. TaskHandler receives the reply and parses it with Simple XML
 * into a Response. On code 1 the member's details go into PrefHelper and the user center opens;
 * codes 2 and 3 show specific errors. The uName and pwd fields carry the submitted values from the
 * click to the handler, so they are set before the request starts.
 */
package cn.jalmetia.eight.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final long serialVersionUID = 1L;
	private Button loginBtn,regBtn,findBtn ;
	private EditText userName,password;
	/**
	 * Trimmed values of the latest login attempt, read back by TaskHandler to save the credentials
	 * once the server accepts them.
	 */
	private String uName,pwd;
	private ImageView loginClear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
	}
	
	private void initView() {
		setCurrentTitle(getString(R.string.user_login_lable));
		loginBtn = (Button)findViewById(R.id.user_login_btn);
		regBtn = (Button)findViewById(R.id.user_reg_btn);
		findBtn = (Button)findViewById(R.id.user_findpaw_btn);
		password = (EditText)findViewById(R.id.user_paw_text);
		loginClear = (ImageView)findViewById(R.id.login_clear_bt);
		userName = (EditText)findViewById(R.id.user_name_text);
		// Shows the clear icon only while the name field holds text; INVISIBLE rather than GONE
		// keeps its space in the layout.
		userName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("zt", "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("zt", "beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("zt", "afterTextChanged");
				Editable text = userName.getText();
				if(text != null && text.length() > 0) {
					loginClear.setVisibility(View.VISIBLE);
				}else{
					loginClear.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Each view gets its own OnButtonClickListener instance; they all act on the same outer
		// activity fields, so behaviour is identical.
		loginBtn.setOnClickListener(new OnButtonClickListener());
		regBtn.setOnClickListener(new OnButtonClickListener());
		findBtn.setOnClickListener(new OnButtonClickListener());
		loginClear.setOnClickListener(new OnButtonClickListener());
		setLeftBack();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
//		登录完成
		case R.id.user_login_btn:
		    // Trimming means a name or password made only of spaces is rejected as empty.
		    uName = userName.getText().toString().trim();
			pwd = password.getText().toString().trim();
			if(uName!=null && !"".equals(uName)) {
				if(pwd!=null && !"".equals(pwd)){
					buildProgrssDialog(getString(R.string.user_login_lable), getString(R.string.user_login_message));
					ArrayList<Paramater> params = new ArrayList<Paramater>();
					Paramater namePara = new Paramater("name",uName);
					Paramater pwdPara = new Paramater("pwd", pwd);	
					params.add(namePara);	
					params.add(pwdPara);	
					// buildXML, inherited from BaseActivity, builds the request body with root
					// name "member" and the parameters in list order: name, then pwd.
					String paramXml = buildXML("member",params);
					// HttpTask runs the request off the UI thread via start(); TaskHandler is
					// created here on the UI thread, so its handleMessage runs there and may touch
					// views.
					new HttpTask(buildUrl("member/login.xml?",null),paramXml,new TaskHandler()).start();
				}else{
					showToast(getString(R.string.paw_not_null));
				}
			}else{
				showToast(getString(R.string.username_not_null));
			}
			// The keyboard is hidden after validation whether or not a request was sent.
			hideSoftInput();
			break;
//		跳转到注册页面
		case R.id.user_reg_btn:
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			hideSoftInput();
			// Finishing removes the login screen from the back stack, so backing out of
			// registration does not return here.
			finish();	
			break;
//		登录页面找回密码
		case R.id.user_findpaw_btn:
			intent.setClass(LoginActivity.this, FindPawActivity.class);
			startActivityForResult(intent, 0);
			hideSoftInput();
			break;
		case R.id.login_clear_bt:
			Log.i("tag","---------->login_clear");
			userName.setText("");
			break;
		}
	}
	
	private void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// toggleSoftInput with HIDE_NOT_ALWAYS flips the keyboard's state, hiding it unless it was
		// forced open.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Listener attached in initView to the login, register, find-password and clear views; it
	 * repeats the activity's onClick without the keyboard-hiding calls.
	 */
	class OnButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
//			登录完成
			case R.id.user_login_btn:
			    uName = userName.getText().toString().trim();
				pwd = password.getText().toString().trim();
				if(uName!=null && !"".equals(uName)) {
					if(pwd!=null && !"".equals(pwd)){
						buildProgrssDialog(getString(R.string.user_login_lable), getString(R.string.user_login_message));
						ArrayList<Paramater> params = new ArrayList<Paramater>();
						Paramater namePara = new Paramater("name",uName);
						Paramater pwdPara = new Paramater("pwd", pwd);	
						params.add(namePara);	
						params.add(pwdPara);	
						String paramXml = buildXML("member",params);
						new HttpTask(buildUrl("member/login.xml?",null),paramXml,new TaskHandler()).start();
					}else{
						showToast(getString(R.string.paw_not_null));
					}
				}else{
					showToast(getString(R.string.username_not_null));
				}
				break;
//			跳转到注册页面
			case R.id.user_reg_btn:
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
//			登录页面找回密码
			case R.id.user_findpaw_btn:
				intent.setClass(LoginActivity.this, FindPawActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.login_clear_bt:	
				Log.i("tag","---------->login_clear");
				userName.setText("");
				break;
			}
		}
		
	}
	
//	登录接口异步处理
	
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
			try{
				// msg.obj must be the raw XML String; a non-String or malformed body throws and is
				// handled by the catch below.
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class,
						resource);	
System.err.println(resource);
System.err.println(response.getCode());
System.err.println(response.getMember());
				// progress is the dialog created by buildProgrssDialog; it is dismissed before
				// branching, so every reply closes it.
				if(progress.isShowing()){
					progress.dismiss();
				}
				int response_code = response.getCode();
				if (response_code == 1) {
					// Name and password are stored from the submitted fields, not from the
					// response; the other details come from the returned member.
					PrefHelper.setUserName(LoginActivity.this,uName);
					PrefHelper.setUserPassword(LoginActivity.this, pwd);
					PrefHelper.setUserEmail(LoginActivity.this, response.getMember().getEmail().trim());
					PrefHelper.setUserPhone(LoginActivity.this, response.getMember().getPhone());
					PrefHelper.setUserId(LoginActivity.this, response.getMember().getId());
					// Keeps only the part before the last "T", so a value shaped like
					// <date>T<time> becomes <date>; with no "T", lastIndexOf gives -1, substring
					// throws and the catch shows the retry toast.
					String regtime = response.getMember().getRegDate().substring(0, response.getMember().getRegDate().lastIndexOf("T"));
					PrefHelper.setUserRegTime(LoginActivity.this, regtime);
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, UserCenterActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Codes other than 1, 2 and 3 show no message; the dialog is already closed.
					if(response_code==2){
						showToast(getString(R.string.user_name_wrong));
					}if(response_code==3){
						showToast(getString(R.string.user_paw_wrong));
					}
				}	
			}catch (Exception e) {
				e.printStackTrace();
				if(progress.isShowing()){
					progress.dismiss();
				}
				showToast("网络状态不佳，请重试");
			}
		}
	}
}
