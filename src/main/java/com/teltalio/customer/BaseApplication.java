package com.teltalio.customer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.utils.Update;
import com.teltalio.model.SystermConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the server addresses and the logged-in user. The user's login data is kept in
 * SharedPreferences, so the login survives a restart until delLoginUser.
 */
public class BaseApplication extends Application {
	private static final String LOGIN_USER = "login_user";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_DATA = "data";

	public static BaseApplication instance;
	public static String baseUrl;
	public static String unionBaseUrl;
	public static String mallBaseUrl;
	public static String serverIP;

	private static ResponseLogin mLoginUser;
	private static SystermConfig mSystemConfig;
	/**
	 * Screens that were added; held weakly, so a finished screen is not kept alive.
	 */
	private static Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The login is read again from this process's preferences.
		mLoginUser = null;
		mSystemConfig = null;
		baseUrl = getString(R.string.base_url);
		unionBaseUrl = getString(R.string.union_base_url);
		mallBaseUrl = getString(R.string.mall_base_url);
		serverIP = getString(R.string.server_ip);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Config._ScreenWidth = dm.widthPixels;
		Config._ScreenHeight = dm.heightPixels;
		// 检查新版本
		new Update(this).check();
	}

	private static SharedPreferences getLoginPreferences() {
		return instance.getSharedPreferences(LOGIN_USER, Context.MODE_PRIVATE);
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Stores the login reply's data of the account; the user and its SystemConfig are read from it.
	 */
	public static void saveLoginUser(String account, JSONObject data) {
		getLoginPreferences().edit()
				.putString(KEY_ACCOUNT, account)
				.putString(KEY_DATA, data.toString())
				.commit();
		mLoginUser = new ResponseLogin(data.toString());
		mSystemConfig = null;
	}

	public static void delLoginUser() {
		getLoginPreferences().edit().clear().commit();
		mLoginUser = null;
		mSystemConfig = null;
	}

	public static boolean isLogin() {
		return getLoginUser() != null;
	}

	/**
	 * Null while nobody is logged in.
	 */
	public static ResponseLogin getLoginUser() {
		if (mLoginUser == null) {
			String data = getLoginPreferences().getString(KEY_DATA, null);
			if (data != null) {
				mLoginUser = new ResponseLogin(data);
			}
		}
		return mLoginUser;
	}

	public static String getLoginUserAccount() {
		return isLogin() ? getLoginPreferences().getString(KEY_ACCOUNT, null) : null;
	}

	public static String getLoginUserCustromID() {
		return isLogin() ? getLoginUser().getCustomerID() : null;
	}

	public static String getLoginUserResginTime() {
		return isLogin() ? getLoginUser().getResginTime() : null;
	}

	public static String getBusinessAreaID() {
		return isLogin() ? getLoginUser().getBusinessAreaID() : null;
	}

	/**
	 * The "SystemConfig" of the login data; empty when the data has none, null while logged out.
	 */
	public static SystermConfig getSystemConfig() {
		if (mSystemConfig == null && isLogin()) {
			JSONObject config = null;
			try {
				config = new JSONObject(getLoginPreferences().getString(KEY_DATA, "{}")).optJSONObject("SystemConfig");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mSystemConfig = new SystermConfig(config != null ? config : new JSONObject());
		}
		return mSystemConfig;
	}

	public static SystermConfig onGetSystemConfig() {
		return getSystemConfig();
	}
}
