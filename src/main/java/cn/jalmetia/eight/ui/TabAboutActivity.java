package cn.jalmetia.eight.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.bean.ClientInfo;
import cn.jalmetia.eight.bean.Response;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.HttpTask;
import cn.jalmetia.eight.utils.JalmetiaUtils;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TabAboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView aboutIntro;
    private TextView aboutCopyright, about_connect,txtNum;
    private Button phone, title_bar_left;

    private ProgressDialog dialog;

    /**
     * The trimmed phone number from the reply. It is set in the same step that wires the button,
     * so onClick can only fire after it exists.
     */
    private String telNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_about);
        initeView();
        String tag = getString(R.string.tab_menu_about);
        JalmetiaApplication application = (JalmetiaApplication) getApplication();
        if (application.isMenu(tag))
            setLeftBack();
        if (JalmetiaUtils.getInstance(this).checkIsNetAvailable()) {
            getDateFromNet();
        } else {
            NetDisable(this);
        }
    }

    private void getDateFromNet() {
        dialog = new ProgressDialog(this);
        dialog.show();
        String url = buildUrl("/clientInfo/v1008/clientInfo.xml?", null);
        new HttpTask(url, null, mHandler).start();
    }

    private void initeView() {
        setCurrentTitle(getString(R.string.about_us));
        phone = (Button) findViewById(R.id.about_btn);
        aboutIntro = (TextView) findViewById(R.id.about_intro);
        aboutCopyright = (TextView) findViewById(R.id.about_copyright);
        about_connect = (TextView) findViewById(R.id.about_connect);
    }

    /**
     * Created as a field on the main thread, so replies are handled there. The finally block
     * closes the dialog after success or failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String resource = (String) msg.obj;
            Serializer serializer = new Persister();
            try {
                // A null body or XML that cannot be parsed lands in the catch and shows the
                // network toast.
                Response response = serializer.read(Response.class,resource);
                ClientInfo clientInfo = response.getClientInfo();
                // A missing field is left empty; the call button is wired only with a phone.
                if (clientInfo.getAboutUs() != null)
                    aboutIntro.setText(clientInfo.getAboutUs().trim());
                if (clientInfo.getPhone() != null) {
                    about_connect.setText(clientInfo.getPhone().trim());
                    telNum = clientInfo.getPhone().trim();
                    phone.setOnClickListener(TabAboutActivity.this);
                }
                if (clientInfo.getCopyright() != null)
                    aboutCopyright.setText(clientInfo.getCopyright().trim());
            } catch (Exception e) {
                e.printStackTrace();
                showToast("网络状态不佳，请重试");
            } finally {
                if (dialog != null)
                    dialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Keeps only the digits 0 to 9, so (010) 1234-5678 becomes tel:01012345678.
        StringBuffer str = new StringBuffer("tel:");
        for (int i = 0; i < telNum.length(); i++) {
            if (telNum.charAt(i) <= '9' && telNum.charAt(i) >= '0') {
                str.append(telNum.charAt(i));
            }
        }
        // ACTION_CALL places the call directly rather than opening the dialer, which Android
        // allows only with the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(str.toString()));
        startActivity(intent);
    }
}
