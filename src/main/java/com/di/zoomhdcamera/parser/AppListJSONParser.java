/*
 * Fetches promoted-app lists over HTTP with Volley and turns them into AppList objects. loadSplash
 * and loadExit each send one GET, cache the raw response text through PreferencesUtils, parse its
 * data array and report the result to the given context, cast to AppListListener. loadSplash also
 * copies privacy_link and ac_link into Globals. A network error, a null response or a JSON error
 * is reported as a null list, so listeners must handle null.
 */
package com.di.zoomhdcamera.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListJSONParser {
	/**
	 * Set from the context just before each callback, never through a setter.
	 */
	AppListListener listener;
	private PreferencesUtils preferences;

	public interface AppListListener {
		public void onSplashLoaded(ArrayList<AppList> appLists);

		public void onExitLoaded(ArrayList<AppList> appLists);
	}

	/**
	 * Builds one AppList per array element, in order, so an empty array gives an empty list. If
	 * the array is null, or any element is not an object or lacks one of the three keys, the
	 * result is null rather than a partial list.
	 */
	public ArrayList<AppList> parseAppList(JSONArray app) {

		ArrayList<AppList> appLists = new ArrayList<AppList>();
		try {

			for (int i = 0; i < app.length(); i++) {

				AppList item = new AppList();
				item.setApplicationName((app.getJSONObject(i)
						.getString("application_name")));
				item.setApplicationLink(app.getJSONObject(i).getString(
						"application_link"));
				item.setIconLink(app.getJSONObject(i).getString("icon_link"));
				appLists.add(item);

			}

			return appLists;
		} catch (Exception e) {

			return null;

		}

	}

	/**
	 * The URL is serverUrl + path + "/" + appId, so path is expected to start with "/", as
	 * splashPath does. The context must implement AppListListener, or the cast throws.
	 */
	public void loadSplash(final Context context, String path) {
		// Fetched before the request so that the response callback can write the cache.
		preferences = PreferencesUtils.getInstance(context);
		try {

			// Each call has its own queue, stopped once its one request is answered.
			final RequestQueue rq = Volley.newRequestQueue(context);

			JsonObjectRequest jsObjRequest;

			jsObjRequest = new JsonObjectRequest(Method.GET, Globals.serverUrl
					+ path + "/" + Globals.appId, new JSONObject(),
					new Listener<JSONObject>() {

						@SuppressWarnings("deprecation")
						@Override
						public void onResponse(JSONObject response) {
							rq.stop();

							if (response != null) {
								try {

									Log.e("reponse v splash", response.toString());
									// The raw JSON is cached before any field is read, so it is
									// saved even when privacy_link, ac_link or data is missing.
									preferences.putString("splash1_json",
											response.toString());

									// A missing link throws, skips the data parse and reports
									// null; if only ac_link is missing, privacyLink has already
									// been updated.
									Globals.privacyLink = response
											.getString("privacy_link");
									Globals.acLink = response
											.getString("ac_link");

									JSONArray appsArray = response
											.getJSONArray("data");

									// getJSONArray throws instead of returning null when data is
									// absent, so that case goes to the catch below.
									if (appsArray != null) {

										listener = (AppListListener) context;
										listener.onSplashLoaded(parseAppList(appsArray));
									}

								} catch (Exception e) {
									e.printStackTrace();

									// This catch also runs if the listener itself throws, which
									// then gets a second onSplashLoaded call, this time with null.
									listener = (AppListListener) context;
									listener.onSplashLoaded(null);
								}

							}

							else {

								listener = (AppListListener) context;
								listener.onSplashLoaded(null);

							}


						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							rq.stop();

							Log.e("Error", "Error: " + error.getMessage());
							listener = (AppListListener) context;
							listener.onSplashLoaded(null);

						}

					}

			);

			rq.add(jsObjRequest);

		}

		catch (Exception e) {

			// Reached if building the queue or the request throws; the listener is then called
			// before loadSplash returns.
			e.printStackTrace();
			listener = (AppListListener) context;
			listener.onSplashLoaded(null);

		}

	}

	/**
	 * Same flow as loadSplash, but the cache key is exit_json, no links are read and results go to
	 * onExitLoaded.
	 */
	public void loadExit(final Context context, String path) {
		preferences = PreferencesUtils.getInstance(context);
		try {

			// Each call has its own queue, stopped once its one request is answered.
			final RequestQueue rq = Volley.newRequestQueue(context);

			JsonObjectRequest jsObjRequest;

			jsObjRequest = new JsonObjectRequest(Method.GET, Globals.serverUrl
					+ path + "/" + Globals.appId, new JSONObject(),
					new Listener<JSONObject>() {

						@SuppressWarnings("deprecation")
						@Override
						public void onResponse(JSONObject response) {
							rq.stop();

							if (response != null) {
								try {

									Log.e("reponse v exit", response.toString());

									preferences.putString("exit_json",
											response.toString());

									JSONArray appsArray = response
											.getJSONArray("data");

									if (appsArray != null) {
										listener = (AppListListener) context;
										listener.onExitLoaded(parseAppList(appsArray));
									}

								} catch (Exception e) {
									e.printStackTrace();

									listener = (AppListListener) context;
									listener.onExitLoaded(null);
								}

							}

							else {

								listener = (AppListListener) context;
								listener.onExitLoaded(null);

							}
							
	
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							rq.stop();

							Log.e("Error", "Error: " + error.getMessage());
							listener = (AppListListener) context;
							listener.onExitLoaded(null);

						}

					}

			);

			rq.add(jsObjRequest);

		}

		catch (Exception e) {

			e.printStackTrace();
			listener = (AppListListener) context;
			listener.onExitLoaded(null);

		}

	}

}
