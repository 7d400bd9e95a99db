/*
 * Search entry screen with a single button whose label switches with the input: "取消" when the box
 * is empty and "前往" once it has text. The click handler goes by the current label, either closing
 * the screen or opening WebViewActivity with a search URL that carries the encoded query and
 * access_type 0. The TextWatcher keeps the label in step with the text.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.ui.main.BaseActivity;

public class UrlSearchActivity extends BaseActivity {
	AutoCompleteTextView autoTextView;
	Button urlbtn;
	private ListView lv;

	private TextWatcher mUrlTextWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url);
		buildComponents();
		setLeftBack();
		urlbtn = (Button) findViewById(R.id.url_gobtn);
		urlbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String gobtn = urlbtn.getText().toString().trim();
				// Until the first text change, the label comes from the layout; any label other
				// than "取消" starts the search.
				if ("取消".equals(gobtn)) { 				            
		            finish();           
		        }else{
				intent.putExtra("access_type", 0);
				// The query is URL-encoded before it is appended to the search URL.
				intent.putExtra("webUrl", "http://search.example/search.action?wd="+Uri.encode(autoTextView.getText().toString()));
				intent.setClass(UrlSearchActivity.this, WebViewActivity.class);
				startActivity(intent);
		}}
		});
	}

	private void buildComponents() {
		autoTextView = (AutoCompleteTextView) findViewById(R.id.autoTextView);
		// Suggestions are requested after the first typed character.
		autoTextView.setThreshold(1);
		autoTextView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed on both key down and key up, so the field's default Enter
				// handling never runs.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		mUrlTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, deleting the last character sets the label back to "取消", and the
				// next click closes the screen.
				if (s.length() > 0) {
					urlbtn.setText("前往");
				} else {
					urlbtn.setText("取消");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		autoTextView.addTextChangedListener(mUrlTextWatcher);

		autoTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The whole text is selected on focus, so typing replaces the previous query.
					autoTextView.setSelection(0,
							autoTextView.getText().length());
				}
			}
		});

		autoTextView.setCompoundDrawablePadding(5);
	}

	class ViewCache {
		TextView titleTV;
		TextView content;
		ImageView titleImage;
	}
}
