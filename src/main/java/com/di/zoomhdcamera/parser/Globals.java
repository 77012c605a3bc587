/*
 * Holds static settings and shared state for the app-list feature: the base URL, paths and app id
 * that AppListJSONParser joins into request URLs, the two links loadSplash fills in, and lists for
 * splash and exit apps.
 */
package com.di.zoomhdcamera.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class Globals {
	public static String emptyDefault = "";

	public static String serverUrl = "http://backend.example/apps/service";
	public static String splashPath = "/app_link/photo_editor_splash";
	public static String exitPath = "/app_link/photo_editor_exit";
	public static String appId = "388";

	public static String privacyLink;
	public static String acLink;

	public static ArrayList<AppList> splashApps = new ArrayList<AppList>();
	public static ArrayList<AppList> exitApps = new ArrayList<AppList>();

	public static Boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so this yields false in
		// that case.
		return (activeNetInfo != null && activeNetInfo.isConnected());
	}
}
