/*
 * Shows the service agreement text, taken from string resources, under a title with a back button.
 */
package cn.jalmetia.eight.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.main.BaseActivity;

/**
 * The service agreement.
 */
public class TextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		initView();
	}

	private void initView() {
		setCurrentTitle("服务协议");
		setLeftBack();
		TextView content = (TextView) findViewById(R.id.text_content);
		// The text comes from a resource, so no network is needed.
		content.setText(R.string.service_agreement);
	}
}
