/*
 * Static accessors over the private "jalmetia" SharedPreferences file, where every setter commits
 * synchronously. The password is stored only as a PBKDF2 hash; its salt is created on the first
 * hash and kept in the same file. isUserPassword hashes the input and compares it with the stored
 * value. Email and phone default to the user_infor_empty text, and the other strings default to
 * "".
 */
package cn.jalmetia.eight.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.dianzhi.eightgrid_18177.R;

import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
	/**
	 * Created once and reused. If this value changes, no input will match the existing stored hash
	 * any more.
	 */
	private static final String PASSWORD_SALT = "password_salt";

	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		return getPreference(context).getString(key, def);
	}

	private static void putString(Context context, String key, String value) {
		// commit writes to disk on the calling thread before it returns.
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

	// 只存密码的加盐散列，不存明文；退出登录时存""
	public static void setUserPassword(Context context, String value) {
		putString(context, USER_PASSWORD, "".equals(value) ? "" : hash(context, value));
	}

	// 输入的密码与存下的散列是否相符
	public static boolean isUserPassword(Context context, String value) {
		String stored = getUserPassword(context);
		// An empty stored value means logged out, so no input matches then.
		return !"".equals(stored) && stored.equals(hash(context, value));
	}

	private static String hash(Context context, String value) {
		String salt = getString(context, PASSWORD_SALT, "");
		// On the first use, a random UUID string becomes the salt and is saved, so later hashes of
		// the same input match.
		if ("".equals(salt)) {
			salt = UUID.randomUUID().toString();
			putString(context, PASSWORD_SALT, salt);
		}
		try {
			// 10000 iterations give a 256-bit key, which is 32 bytes and encodes to 44 Base64
			// characters with no line breaks.
			PBEKeySpec spec = new PBEKeySpec(value.toCharArray(), salt.getBytes("UTF-8"), 10000, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(key, Base64.NO_WRAP);
		} catch (Exception e) {
			// The failure is rethrown unchecked, so it reaches the callers setUserPassword and
			// isUserPassword.
			throw new IllegalStateException(e);
		}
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
		// Defaults to false when nothing has been stored yet.
		return getPreference(context).getBoolean(FIRST_INSTALL, false);
	}

	public static void setFirstInstall(Context context, boolean value) {
		getPreference(context).edit().putBoolean(FIRST_INSTALL, value).commit();
	}
}
