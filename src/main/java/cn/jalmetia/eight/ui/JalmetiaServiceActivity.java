/*
 * Screen with one text field and two tappable rows that each open WebViewActivity with the field's
 * text. The first row builds a portal search URL itself. The second passes the text as a search
 * key, with a search type and access type 1, so WebViewActivity forms the request.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.main.BaseActivity;

public class JalmetiaServiceActivity extends BaseActivity {
	private RelativeLayout mzhida,mdinggao;
	private EditText mservice_edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jalmetia_service);
		initView();
	}
	private void initView(){
		setCurrentTitle("移联服务");
		mservice_edit=(EditText) findViewById(R.id.mservice_edit);
		mzhida=(RelativeLayout) findViewById(R.id.mzhidao);
		mdinggao=(RelativeLayout) findViewById(R.id.mdinggao);
		mzhida.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JalmetiaServiceActivity.this,WebViewActivity.class);
				intent.putExtra("access_type",  0);
				// Uri.encode percent-escapes the typed text so spaces, ampersands or Chinese
				// characters cannot break the query string; empty text gives a URL ending in
				// "wd=".
				intent.putExtra("webUrl", "http://wap.portal.example/yiliansearch.action?wd="+Uri.encode(mservice_edit.getText().toString()));
				startActivity(intent);		
			}
		});
		mdinggao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JalmetiaServiceActivity.this,WebViewActivity.class);
				intent.putExtra("access_type", 1);
				intent.putExtra("searchType", "baidu");
			    // Appending "" turns the Editable into a String; unlike the first row, this text
			    // is passed unencoded.
			    intent.putExtra("searchkey", mservice_edit.getText()+"");
				startActivity(intent);					
			}
		});
	}

}
