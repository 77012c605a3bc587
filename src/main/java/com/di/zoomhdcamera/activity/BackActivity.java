/*
 * Shows a three-column grid of apps on a screen where the Yes button returns RESULT_OK to the
 * caller and the No button just closes it. The list can come from three places: the static
 * Globals.exitApps kept from an earlier load, a fresh request through AppListJSONParser that
 * answers in onExitLoaded, or, when offline, the JSON saved under the exit_json preference. The
 * grid stays hidden until one of these gives a non-empty list. A network receiver is registered
 * only between onResume and onPause.
 */
package com.di.zoomhdcamera.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.adapter.AppListAdapter_Back;
import com.di.zoomhdcamera.parser.AppList;
import com.di.zoomhdcamera.parser.AppListJSONParser;
import com.di.zoomhdcamera.parser.Globals;
import com.di.zoomhdcamera.parser.NetworkChangeReceiver;
import com.di.zoomhdcamera.parser.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    RecyclerView recyclerView;
    private TextView yesButton, noButton;

    GridLayoutManager gridLayoutManager;
    private AppListAdapter_Back appAdapter;
    BroadcastReceiver networkReceiver;
    AppListJSONParser listParser;

    private PreferencesUtils preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);

        listParser = new AppListJSONParser();
        preferences = PreferencesUtils.getInstance(this);

        initViews();
        loadApps();
    }

    private void initViews() {
        noButton = findViewById(R.id.btnNo);
        yesButton = findViewById(R.id.btnYes);

        recyclerView = findViewById(R.id.rvApplist);
        recyclerView.setHasFixedSize(true);
        // Hidden until showApps gets a list, so an empty or failed load shows no empty grid.
        recyclerView.setVisibility(View.GONE);
        gridLayoutManager = new GridLayoutManager(BackActivity.this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees RESULT_OK in onActivityResult; the No path sets nothing, so the
                // caller gets the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(16)
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The back key does nothing, so the user can only leave through Yes or No.
     */
    @Override
    public void onBackPressed() {

    }

    public void loadApps() {
        // When online, a request is always sent. If Globals.exitApps already holds apps they are
        // shown at once and a later reply to onExitLoaded replaces them; otherwise requestAppList
        // is called a second time.
        if (isNetworkAvailable()) {
            requestAppList();

            if (Globals.exitApps.size() > 0) {
                showApps(Globals.exitApps);
            } else {
                requestAppList();
            }
        } else {
            loadCachedApps();
        }
    }

    private void requestAppList() {
        listParser.loadExit(this, Globals.exitPath);
    }

    @Override
    public void onExitLoaded(ArrayList<AppList> appList) {
        // A null or empty reply keeps whatever is on screen and leaves Globals.exitApps unchanged.
        if (appList != null && appList.size() > 0) {
            Globals.exitApps = appList;
            showApps(appList);
        }
    }

    @Override
    public void onSplashLoaded(ArrayList<AppList> appList) {

    }

    private void showApps(ArrayList<AppList> appList) {
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, so the newest list replaces the old one.
        appAdapter = new AppListAdapter_Back(BackActivity.this, appList);
        recyclerView.setAdapter(appAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean state = false;
        // True only when some network is active and Wi-Fi or mobile is connected or connecting.
        // For example, an active connection of another type gives false, and loadApps falls back
        // to the cache.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            state = ((mobileInfo != null && mobileInfo.isConnectedOrConnecting())
                    || (wifiInfo != null && wifiInfo.isConnectedOrConnecting()));
        }

        return state;
    }

    private void loadCachedApps() {

        String json = preferences.getString("exit_json");

        // The cached text must be a JSON object with a non-empty data array. Anything else,
        // including malformed JSON, which is only logged, leaves the grid hidden.
        if (!TextUtils.isEmpty(json)) {

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray.length() != 0) {

                    ArrayList<AppList> appServices = listParser.parseAppList(jsonArray);
                    showApps(appServices);

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and unregistered in onPause, so each
        // registration is paired with one removal.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }
    }
