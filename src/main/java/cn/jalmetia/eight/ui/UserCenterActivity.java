/*
 * The member center screen. refresh chooses between the member's stored details and a login
 * button, based on the stored name and password hash. It runs on every onResume, so coming back
 * from the login or edit screens updates the view; logout also calls it directly. Clicks go to the
 * edit screen with type 4 (details) or 1 (password), to the collection and message lists, to
 * login, or to logout. Logout clears the stored member data in PrefHelper.
 */
package cn.jalmetia.eight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.PrefHelper;

/**
 * The stored member's data with its entries, or a login button when nobody is logged in.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The container for the member's details, shown only while logged in. The login button is
	 * shown in the opposite case.
	 */
	private LinearLayout infoLayout;
	private TextView nameText;
	private TextView emailText;
	private TextView phoneText;
	private TextView regtimeText;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		initView();
	}

	private void initView() {
		setCurrentTitle("会员中心");
		// As a bottom tab the screen has no back button.
		if (((JalmetiaApplication) getApplication()).isMenu(getString(R.string.tab_menu_member))) {
			setLeftBack();
		}
		infoLayout = (LinearLayout) findViewById(R.id.user_center_info);
		nameText = (TextView) findViewById(R.id.user_center_name);
		emailText = (TextView) findViewById(R.id.user_center_email);
		phoneText = (TextView) findViewById(R.id.user_center_phone);
		regtimeText = (TextView) findViewById(R.id.user_center_regtime);
		loginBtn = (Button) findViewById(R.id.user_center_login);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.user_center_edit_info).setOnClickListener(this);
		findViewById(R.id.user_center_edit_paw).setOnClickListener(this);
		findViewById(R.id.user_center_collection).setOnClickListener(this);
		findViewById(R.id.user_center_message).setOnClickListener(this);
		findViewById(R.id.user_center_logout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		// A member counts as logged in only when both the stored name and the stored password hash
		// are non-empty. Logout stores "" in both.
		boolean loggedIn = !"".equals(PrefHelper.getUserName(this))
				&& !"".equals(PrefHelper.getUserPassword(this));
		if (loggedIn) {
			infoLayout.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
			nameText.setText(PrefHelper.getUserName(this));
			emailText.setText(PrefHelper.getUserEmail(this));
			phoneText.setText(PrefHelper.getUserPhone(this));
			// Email and phone fall back to the user_infor_empty text when nothing is stored.
			regtimeText.setText(PrefHelper.getUserRegTime(this));
		} else {
			infoLayout.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_center_edit_info:
			Intent infoIntent = new Intent(this, EditUserInfoActivity.class);
			// The extra and the request code carry the same value: 4 for editing details and 1 for
			// changing the password.
			infoIntent.putExtra("user_edit_type", 4);
			startActivityForResult(infoIntent, 4);
			break;
		case R.id.user_center_edit_paw:
			Intent pawIntent = new Intent(this, EditUserInfoActivity.class);
			pawIntent.putExtra("user_edit_type", 1);
			startActivityForResult(pawIntent, 1);
			break;
		case R.id.user_center_collection:
			startActivity(new Intent(this, TabCollectionActivity.class));
			break;
		case R.id.user_center_message:
			startActivity(new Intent(this, TabHistoryMessageActivity.class));
			break;
		case R.id.user_center_logout:
			// setUserPassword stores "" as it is, rather than hashing it, so the logged-in check
			// fails from here on.
			PrefHelper.setUserName(this, "");
			PrefHelper.setUserPassword(this, "");
			PrefHelper.setUserId(this, "");
			PrefHelper.setUserRegTime(this, "");
			// Email and phone are reset to the placeholder text rather than "", to match what
			// their getters return by default.
			PrefHelper.setUserEmail(this, getString(R.string.user_infor_empty));
			PrefHelper.setUserPhone(this, getString(R.string.user_infor_empty));
			// The screen is not paused here, so onResume will not run; refresh is called directly
			// to switch to the login button.
			refresh();
			break;
		case R.id.user_center_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This compares resultCode, not requestCode, so refresh runs here only if the edit screen
		// sets a result of 4 or 1.
		if (resultCode == 4 || resultCode == 1) {
			refresh();
		}
	}
}
