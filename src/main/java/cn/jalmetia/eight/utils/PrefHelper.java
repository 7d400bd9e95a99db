package cn.jalmetia.eight.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dianzhi.eightgrid_18177.R;

public class PrefHelper {

	private static final String NAME = "jalmetia";

	private static final String CLIENT_KEYWORD = "client_keyword";
	private static final String SITE_ID = "site_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_PASSWORD = "user_password";
	private static final String USER_EMAIL = "user_email";
	private static final String USER_PHONE = "user_phone";
	private static final String USER_ID = "user_id";
	private static final String USER_REG_TIME = "user_reg_time";
	private static final String FIRST_INIT = "first_init";
	private static final String FIRST_INSTALL = "first_install";

	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		return getPreference(context).getString(key, def);
	}

	private static void putString(Context context, String key, String value) {
		getPreference(context).edit().putString(key, value).commit();
	}

	public static String getClientKeyword(Context context) {
		return getString(context, CLIENT_KEYWORD, "");
	}

	public static void setClientKeyword(Context context, String value) {
		putString(context, CLIENT_KEYWORD, value);
	}

	public static String getSiteId(Context context) {
		return getString(context, SITE_ID, "");
	}

	public static void setSiteId(Context context, String value) {
		putString(context, SITE_ID, value);
	}

	public static String getUserName(Context context) {
		return getString(context, USER_NAME, "");
	}

	public static void setUserName(Context context, String value) {
		putString(context, USER_NAME, value);
	}

	public static String getUserPassword(Context context) {
		return getString(context, USER_PASSWORD, "");
	}

	public static void setUserPassword(Context context, String value) {
		putString(context, USER_PASSWORD, value);
	}

	// 邮箱、电话未设置时显示"未填写"
	public static String getUserEmail(Context context) {
		return getString(context, USER_EMAIL,
				context.getString(R.string.user_infor_empty));
	}

	public static void setUserEmail(Context context, String value) {
		putString(context, USER_EMAIL, value);
	}

	public static String getUserPhone(Context context) {
		return getString(context, USER_PHONE,
				context.getString(R.string.user_infor_empty));
	}

	public static void setUserPhone(Context context, String value) {
		putString(context, USER_PHONE, value);
	}

	public static String getUserId(Context context) {
		return getString(context, USER_ID, "");
	}

	public static void setUserId(Context context, String value) {
		putString(context, USER_ID, value);
	}

	public static String getUserRegTime(Context context) {
		return getString(context, USER_REG_TIME, "");
	}

	public static void setUserRegTime(Context context, String value) {
		putString(context, USER_REG_TIME, value);
	}

	public static void setIsFirstInit(Context context, boolean value) {
		getPreference(context).edit().putBoolean(FIRST_INIT, value).commit();
	}

	// 引导页已看过时为true
	public static boolean isFirstInstall(Context context) {
		return getPreference(context).getBoolean(FIRST_INSTALL, false);
	}

	public static void setFirstInstall(Context context, boolean value) {
		getPreference(context).edit().putBoolean(FIRST_INSTALL, value).commit();
	}
}
