/*
 * Collects an email address and asks the server to start password recovery for it. The field is
 * prefilled from stored preferences, and the button listener validates the input before posting an
 * XML body built from a single "email" parameter on a background HttpTask. TaskHandler receives
 * the raw reply text on the UI thread, parses it into a Response with Simple XML and closes the
 * progress dialog that the click opened. Reply code 1 finishes the screen, code 2 reports an
 * unknown address, and any parse or cast failure shows a network-retry toast.
 */
package cn.jalmetia.eight.ui;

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

public class FindPawActivity extends BaseActivity {
	
	private EditText email;
	private Button findBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		
		initView();
	}
	
	private void initView(){
		setCurrentTitle(getString(R.string.user_findpaw_lable));
		findBtn = (Button) findViewById(R.id.user_send_btn);
		findBtn.setOnClickListener(new OnButtonClickListener());
		
		email = (EditText) findViewById(R.id.user_send_email_text);
		// The stored email is compared with the placeholder resource string, so the placeholder
		// text is never copied into the input as if it were a real address.
		String userEmail = PrefHelper.getUserEmail(this);
		if(!userEmail.equals(getString(R.string.user_infor_empty))){
			email.setText(userEmail);
		}
		
		setLeftBack();
	}

    class OnButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id){
                case R.id.user_send_btn:
                    String emailStr = email.getText().toString().trim();
                    // Empty or whitespace-only input stops here with a prompt, and the format
                    // check only runs on non-empty text.
                    if(emailStr == null || "".equals(emailStr.trim())){
                        showToast(getString(R.string.user_email_input));
                    }else if(!JalmetiaUtils.getInstance().checkEmail(emailStr)){
                        showToast(getString(R.string.user_email_wrong));
                    }else{
                        // The dialog has to exist before the task starts, because TaskHandler
                        // dismisses it on every path, including the failure branch.
                        buildProgrssDialog(getString(R.string.user_findpaw_lable), getString(R.string.user_findpwd_message));
                        ArrayList<Paramater> params = new ArrayList<Paramater>();
                        Paramater namePara = new Paramater("email", emailStr);
                        params.add(namePara);
                        String paramXml = buildXML("member", params);
                        HttpTask task = new HttpTask(buildUrl("member/findPassword.xml?", null), paramXml, new TaskHandler());
                        task.start();
                    }
                    break;
            }
        }
    }

    class TaskHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                String resource = (String)msg.obj;
                Serializer serializer = new Persister();
                Response response = serializer.read(Response.class, resource);
                System.err.println(resource);
                System.err.println(response.getCode());

                if(progress.isShowing()){
                    progress.dismiss();
                }
                // Codes other than 1 or 2 give no message: the dialog closes and the screen stays
                // open, so the user can send again.
                int responseCode = response.getCode();
                if(responseCode == 1){
                    showToast(getString(R.string.user_send_success_info));
                    finish();
                }
                if(responseCode == 2){
                    showToast(getString(R.string.user_email_not_exist));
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
