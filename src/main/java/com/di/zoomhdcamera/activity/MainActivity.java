/*
 * Shows a live camera preview while the screen is in front, fills a three-column grid with a list
 * of apps, and sends the gallery, creations and privacy buttons to their screens. On create the
 * list is fetched from Globals.splashPath through AppListJSONParser when the network is up; that
 * parser reports back through onSplashLoaded. Offline, the JSON cached under "splash1_json" is
 * parsed and passed to the same callback. A picked gallery photo is stored in the static
 * contentUri before Gallery_Activity starts. Back opens BackActivity, and this activity finishes
 * only when that screen returns RESULT_OK.
 */
package com.di.zoomhdcamera.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.adapter.AppListAdapter;
import com.di.zoomhdcamera.parser.AppList;
import com.di.zoomhdcamera.parser.AppListJSONParser;
import com.di.zoomhdcamera.parser.Globals;
import com.di.zoomhdcamera.parser.NetworkChangeReceiver;
import com.di.zoomhdcamera.parser.PreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ly.img.android.sdk.views.GlCameraPreview;

/**
 * The launcher: the camera preview, the splash app list and the ways into the other screens.
 */
public class MainActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    /**
     * The request codes tell onActivityResult which screen a result came from.
     */
    private static final int PICK_IMAGE = 1;
    private static final int EXIT = 2;

    /** The photo picked from the gallery, shown by Gallery_Activity. */
    public static Uri contentUri;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    GlCameraPreview cameraPreview;
    NetworkChangeReceiver networkReceiver;
    AppListJSONParser listParser;

    private PreferencesUtils preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listParser = new AppListJSONParser();
        preferences = PreferencesUtils.getInstance(this);

        cameraPreview = findViewById(R.id.cameraPreview);
        recyclerView = findViewById(R.id.rvApplist);
        gridLayoutManager = new GridLayoutManager(MainActivity.this, 3);

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that answers ACTION_GET_CONTENT for images can supply the photo; its
                // answer comes back under PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
            }
        });
        findViewById(R.id.btnPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WebActivity.class));
            }
        });

        // Runs after the views are bound, because showApps sets the adapter on recyclerView.
        refreshContent();
    }

    public void refreshContent() {
        if (Globals.isNetworkConnected(this)) {
            listParser.loadSplash(this, Globals.splashPath);
        } else {
            loadCachedApps();
        }
    }

    @Override
    public void onSplashLoaded(ArrayList<AppList> appList) {
        // A null or empty list leaves both the grid and Globals.splashApps as they were, so an
        // empty download does not clear apps already shown.
        if (appList != null && appList.size() > 0) {
            Globals.splashApps = appList;
            showApps(appList);
        }
    }

    @Override
    public void onExitLoaded(ArrayList<AppList> appList) {

    }

    /**
     * Each call builds a new adapter, but the same gridLayoutManager instance is set again.
     */
    private void showApps(ArrayList<AppList> appList) {
        recyclerView.setAdapter(new AppListAdapter(MainActivity.this, appList));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void loadCachedApps() {
        // The cache must hold a JSON object with a "data" array; a missing or empty string skips
        // loading, and malformed JSON is only logged.
        String json = preferences.getString("splash1_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
                if (jsonArray.length() != 0) {
                    onSplashLoaded(listParser.parseAppList(jsonArray));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data does nothing, and contentUri keeps its earlier
        // value.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            contentUri = data.getData();
            startActivity(new Intent(this, Gallery_Activity.class));
        } else if (requestCode == EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone never closes the activity.
        startActivityForResult(new Intent(this, BackActivity.class), EXIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume, and onPause unregisters whatever this field
        // holds, so the two calls must stay paired.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        cameraPreview.onCameraStarted();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
        cameraPreview.onCameraStopped();
    }
}
