/*
 * Edits the signed-in member's contact details or password, with the mode taken from the
 * "user_edit_type" extra: 4 shows only the email/phone form and 1 only the password form. A submit
 * button validates the input, stores the values in fields and posts an XML "member" document
 * through HttpTask. TaskHandler parses the reply; on success it writes those same fields into
 * PrefHelper, sets a result code equal to the mode and finishes. Both modes share one handler
 * type, which reads edit_type to decide how to interpret the reply.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;
import cn.jalmetia.eight.utils.Paramater;
import cn.jalmetia.eight.utils.PrefHelper;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 编辑用户信息界面
 */
public class EditUserInfoActivity extends BaseActivity{
	private EditText email,phone,opaw,npaw,cpaw;
	private String email_str,phone_str,npawStr;
	private Button submitBtn,pawSubmitBtn;
	private int edit_type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		initView();
	}
	
	private void initView(){
		edit_type = getIntent().getIntExtra("user_edit_type", 0);
		// Only modes 4 and 1 set a title and hide a container. Any other value, including the
		// default 0, leaves both forms visible with no title, and the handler then acts on no
		// reply.
		if(edit_type == 4){
			setCurrentTitle(getString(R.string.edit_user_info_title));
			findViewById(R.id.user_password_container).setVisibility(View.GONE);
		}
		if(edit_type == 1){
			setCurrentTitle(getString(R.string.edit_user_paw_title));
			findViewById(R.id.user_info_container).setVisibility(View.GONE);
		}
		submitBtn = (Button)findViewById(R.id.user_info_submit_btn);
		submitBtn.setOnClickListener(new OnButtonClickListener());
		
		pawSubmitBtn = (Button)findViewById(R.id.user_paw_submit_btn);
		pawSubmitBtn.setOnClickListener(new OnButtonClickListener());
		
		email = (EditText)findViewById(R.id.user_edit_email_text);
		phone = (EditText)findViewById(R.id.user_edit_phone_text);
		cpaw = (EditText)findViewById(R.id.user_c_paw_text);
		opaw = (EditText)findViewById(R.id.user_old_paw_text);
		npaw = (EditText)findViewById(R.id.user_new_paw_text);
		// A stored value equal to the placeholder string is shown as a hint, so the field starts
		// empty; anything else is filled in for editing.
		if(getString(R.string.user_infor_empty).equals(PrefHelper.getUserEmail(EditUserInfoActivity.this))){
			email.setHint(getString(R.string.user_infor_empty));
		}else{
			email.setText(PrefHelper.getUserEmail(EditUserInfoActivity.this));
		}
		
		if(getString(R.string.user_infor_empty).equals(PrefHelper.getUserPhone(EditUserInfoActivity.this))){
			phone.setHint(getString(R.string.user_infor_empty));
		}else{
			phone.setText(PrefHelper.getUserPhone(EditUserInfoActivity.this));
		}
	}
	
	public void doEditUserInfo(){
		// TaskHandler dismisses the progress dialog opened here on both its success and failure
		// paths.
		buildProgrssDialog(getString(R.string.edit_user_info_title), getString(R.string.user_findpwd_message));
		ArrayList<Paramater> paras = new ArrayList<Paramater>();
		// The request body wraps id, email and phone in a member element. email_str and phone_str
		// must already be set by the click handler, because the reply handler saves these same
		// values.
		Paramater id = new Paramater("id", PrefHelper.getUserId(EditUserInfoActivity.this));
		Paramater email = new Paramater("email", email_str);
		Paramater phone = new Paramater("phone", phone_str);
		paras.add(id);
		paras.add(email);
		paras.add(phone);
		String params = buildXML("member", paras);
		String url = buildUrl("member/updateMember.xml?",null);
		HttpTask task = new HttpTask(url, params,new TaskHandler());
		task.start();
	}
	
	public void doEditUserPwd(){
		buildProgrssDialog(getString(R.string.edit_user_paw_title), getString(R.string.user_findpwd_message));
		ArrayList<Paramater> paras = new ArrayList<Paramater>();
		Paramater id = new Paramater("id", PrefHelper.getUserId(EditUserInfoActivity.this));
		Paramater pwd = new Paramater("pwd", npawStr);
		paras.add(id);
		paras.add(pwd);
		String params = buildXML("member", paras);
		// No query string is added; the member id and new password travel only in the XML body.
		String url = buildUrl("member/updateMemberPassword.xml?",null);
		HttpTask task = new HttpTask(url, params,new TaskHandler());
		task.start();
	}
	
	class OnButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_info_submit_btn:
				
				// Phone is sent as typed, even when empty; only email is checked for presence and
				// format.
				email_str = email.getText().toString().trim();
				phone_str = phone.getText().toString().trim();
				if(email_str==null || "".equals(email_str.trim())){
					showToast(getString(R.string.user_email_input));
				}else if(!JalmetiaUtils.getInstance().checkEmail(email_str)){
					showToast(getString(R.string.user_email_wrong));
				}else{
					doEditUserInfo();
				}
				
				break;
			case R.id.user_paw_submit_btn:
				String opawStr = opaw.getText().toString().trim();
				npawStr = npaw.getText().toString().trim();
				String cpawStr = cpaw.getText().toString().trim();
				
				// Checks run in order and stop at the first failure: the old password is present
				// and matches the one stored by PrefHelper, then the new password is present, has
				// at least six characters ("abc12", with five, is refused) and equals the
				// confirmation.
				if(opawStr==null || "".equals(opawStr.trim())){
					showToast(getString(R.string.user_info_input_paw));
				}else if(!PrefHelper.isUserPassword(EditUserInfoActivity.this, opawStr)){
					showToast(getString(R.string.old_paw_not_equal));
				}else if(npawStr==null || "".equals(npawStr.trim())){
					showToast(getString(R.string.user_info_input_npaw));
				}else if(npawStr.length()<6){
					showToast(getString(R.string.paw_min_length));
				}else if(!npawStr.equals(cpawStr)){
					showToast(getString(R.string.paw_not_equal));
				}else{
					doEditUserPwd();
				}
				break;
			}
		}
		
	}
	
	/**====================================【网络请求接口】==============================================**/
	class TaskHandler extends Handler{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				String xml = (String)msg.obj;
				Serializer serializer = new Persister();
				// Any failure here, including a missing or unreadable reply, falls to the catch,
				// which closes the dialog and shows the network toast.
				Response response = serializer.read(Response.class, xml);
				System.err.println(xml);
				System.err.println(response.getCode());
				if(progress.isShowing()){
					progress.dismiss();
				}
				if(edit_type == 4){
					// Info mode reads the numeric code. Code 1 saves the email and phone locally
					// and returns result 4, code 2 reports an existing email, and any other code
					// only closes the dialog.
					int code = response.getCode();
					if(code == 1){
						PrefHelper.setUserEmail(EditUserInfoActivity.this, email_str);
						PrefHelper.setUserPhone(EditUserInfoActivity.this, phone_str);
						showToast(getString(R.string.edit_user_info_success));
						setResult(4, new Intent());
						finish();
					}
					if(code == 2){
						showToast(getString(R.string.user_email_exist));
					}
				}
				if(edit_type == 1){
					// Password mode reads the boolean result instead. On success the new password
					// replaces the stored one, so later old-password checks compare against it.
					boolean result = response.isResult();
					if(result){
						PrefHelper.setUserPassword(EditUserInfoActivity.this, npawStr);
						showToast(getString(R.string.edit_paw_success));
						setResult(1, new Intent());
						finish();
					}else{
						showToast(getString(R.string.edit_paw_fail));
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				if(progress.isShowing()){
					progress.dismiss();
				}
				showToast("网络状态不佳，请重试");
			}
		}	
	}

}
