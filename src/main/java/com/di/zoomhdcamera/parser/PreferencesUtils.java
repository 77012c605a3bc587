/*
 * Singleton wrapper over SharedPreferences that reads and writes strings in a private file named
 * after the app_name string resource. getInstance must run before putString, and every call to it
 * replaces the static context and file name used by the single instance.
 */
package com.di.zoomhdcamera.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.di.zoomhdcamera.R;

public class PreferencesUtils {
	

	private static PreferencesUtils instance=null;
	private static Context appContext;
	public static String appName;


	public static PreferencesUtils getInstance(Context mContext) {
		appContext = mContext;
		appName = mContext.getString(R.string.app_name);
		
		if (instance == null) {
			instance = new PreferencesUtils();
		}
		return instance;
	}

	/**
	 * Returns an empty string both for a missing key and when no context has been set.
	 */
	public String getString(String key) {
		if (appContext != null) {
			return appContext.getSharedPreferences(appName, Context.MODE_PRIVATE)
					.getString(key, "");
		}
		return "";
	}

	/**
	 * commit() writes synchronously. Unlike getString there is no null check, so calling it
	 * before getInstance throws.
	 */
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences(appName,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();

	}
	
	
}
