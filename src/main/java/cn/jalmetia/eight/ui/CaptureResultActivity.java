/*
 * Shows a scan result passed in the launching Intent and offers to open it as a web page. init
 * binds the views and buttons, then initScanResult reads BARCODE_TYPE and SCAN_RESULT and logs the
 * extras. It treats any result containing a dot as a web address with a visit button, and any
 * other result as plain text with that button hidden. The submit button starts WebViewActivity
 * with the result under "webUrl", and cancel closes the screen.
 */
package cn.jalmetia.eight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;

public class CaptureResultActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "CaptureResultActivity";
	
	private Intent intent;
	private String barType;
	private String scanResultContent;
	private TextView captureResultTitle;
	private TextView resultTitle;
	private TextView result;	
	private Button submitBtn;
	private Button cancelBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_result);
		init();
	}
	
	public void init() {
		captureResultTitle = (TextView)findViewById(R.id.scan_title);
		captureResultTitle.setText("二维码拍摄成功");
		
		resultTitle = (TextView)findViewById(R.id.scan_detail_input);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		result = (TextView)findViewById(R.id.scan_detail);
		// Captured here because initScanResult reads its extras next.
		intent = getIntent();
		initScanResult();
	}

	private void initScanResult() {
		Log.i(TAG, "1:"+intent.getStringExtra("SCAN_FORMATS"));
		Log.i(TAG, "2:"+intent.getStringExtra("SCAN_RESULT_FORMAT"));
		Log.i(TAG, "3:"+intent.getStringExtra("BARCODE_TYPE"));
		Log.i(TAG, "4: "+intent.getStringExtra("SCAN_RESULT"));
		Log.i(TAG, "5:"+intent.getAction());
		barType = intent.getStringExtra("BARCODE_TYPE");
		// SCAN_RESULT must be present, since equals is called on it right after.
		scanResultContent = intent.getStringExtra("SCAN_RESULT");
		// Only this one exact scanned value is swapped for a fixed search URL; every other value
		// passes through unchanged.
		scanResultContent = scanResultContent.equals("http://www.qrcn.net") ? "http://vendor.example/search.action?wd=%E4%B8%89%E7%BB%B4%E5%8A%A8%E6%BC%AB" : scanResultContent; 
		// Example: "example.com" gets the address label and a visit button, while "123456" gets
		// the result label and no button, so submit is clickable only for dotted results.
		if(scanResultContent.contains(".")){
			resultTitle.setText("网址：");
			result.setText(scanResultContent);
			submitBtn.setText("访问");
		}else{
			resultTitle.setText("结果：");
			result.setText(scanResultContent);
			submitBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == submitBtn) {
			// This local Intent shadows the field that holds the launching Intent.
			Intent intent = new Intent();
			intent.putExtra("webUrl", scanResultContent);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		}
		if(v == cancelBtn) {
			finish();
		}
	}
}
