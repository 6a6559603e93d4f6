package com.teltalio.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings (voice, printing) in one preferences file. getInstance must run once before the
 * static getData and saveData.
 */
public class PreferencesUtil {
	private static final String NAME = "customer_setting";
	private static PreferencesUtil instance;
	private static SharedPreferences sp;

	public static synchronized PreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesUtil();
		}
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return instance;
	}

	/**
	 * Stores a Boolean, Integer, Long, Float or String; any other value is stored as its text.
	 */
	public static void saveData(String key, Object data) {
		SharedPreferences.Editor editor = sp.edit();
		if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else {
			editor.putString(key, String.valueOf(data));
		}
		editor.commit();
	}

	/**
	 * Reads the value with the type of defValue, e.g. getData("tts_charge", true) gives a Boolean;
	 * defValue is returned when nothing is stored.
	 */
	public static Object getData(String key, Object defValue) {
		if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		}
		return sp.getString(key, defValue == null ? null : String.valueOf(defValue));
	}
}
