/*
 * Broadcast receiver that, on each broadcast, calls a reload method on the context given to its
 * constructor, chosen by that context's activity type: refreshContent, loadApps or loadAds.
 */
package com.di.zoomhdcamera.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.di.zoomhdcamera.activity.BackActivity;
import com.di.zoomhdcamera.activity.MainActivity;
import com.di.zoomhdcamera.activity.MyCreationActivity;
import com.di.zoomhdcamera.activity.ShareActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

	Context activity;

	public NetworkChangeReceiver(Context context) {
		this.activity = context;
	}

	/**
	 * With this constructor activity stays null, and since instanceof is false for null, onReceive
	 * does nothing.
	 */
	public NetworkChangeReceiver() {
		super();
	}


	@Override
	public void onReceive(final Context context, final Intent intent) {

		
		// The context and intent passed in are ignored; a context of any other type does nothing.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).refreshContent();
		}else if (activity instanceof BackActivity) {
			((BackActivity) activity).loadApps();
		}
		else if (activity instanceof ShareActivity) {
			((ShareActivity) activity).loadAds();
		}
		
		else if (activity instanceof MyCreationActivity) {
			((MyCreationActivity) activity).loadAds();
		}
	}
	


}
