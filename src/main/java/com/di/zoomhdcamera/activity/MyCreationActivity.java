/*
 * Lists the photos saved in the app's folder on external storage, in reverse path order, and shows
 * an empty-state image when there are none. onCreate builds the screen. initializeUI first checks
 * read access and, when access is held, rescans the folder into the shared Glob.resultPaths list.
 * It then sorts that list and hands it to CreationAdapter for the ListView. When access has to be
 * requested, the permission callback runs initializeUI again, and the network receiver is
 * registered only between onResume and onPause.
 */
package com.di.zoomhdcamera.activity;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.adapter.CreationAdapter;
import com.di.zoomhdcamera.parser.Globals;
import com.di.zoomhdcamera.parser.NetworkChangeReceiver;
import com.di.zoomhdcamera.utils.Glob;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {

    /**
     * Row adapter over Glob.resultPaths, built anew each time initializeUI runs.
     */
    private CreationAdapter adapter;
    private NetworkChangeReceiver networkReceiver;
    private ImageView back, noVideoImage;
    private LinearLayout llAdView;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        initializeUI();
        loadAds();
    }

    private void initializeUI() {
        llAdView = findViewById(R.id.llAdView);
        noVideoImage = findViewById(R.id.novideoimg);
        listView = findViewById(R.id.lstList);

        // Must come before the size check. With access already held the list is rebuilt here;
        // otherwise the request returns at once and this pass goes on with the list as it stands.
        checkPermission();

        if (Glob.resultPaths.size() > 0) {
            noVideoImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noVideoImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // An ascending sort followed by a reverse gives descending string order, e.g.
        // [".../a.jpg", ".../b.jpg"] becomes [".../b.jpg", ".../a.jpg"]. The adapter receives this
        // same list object, not a copy.
        Collections.sort(Glob.resultPaths);
        Collections.reverse(Glob.resultPaths);
        adapter = new CreationAdapter(MyCreationActivity.this, Glob.resultPaths);
        listView.setAdapter(adapter);
    }

    private void checkPermission() {
        // Below API 23 read access is granted at install time, so the folder is read directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadCreations();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                // Request code 5 is the value onRequestPermissionsResult matches.
                requestPermissions(permission, 5);
            }
        } else {
            loadCreations();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once access is granted, the screen is set up again so the folder is read and listed.
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializeUI();
        }
    }

    private void loadCreations() {
        // Cleared first so that entries from an earlier pass are dropped before the fixed folder
        // is read again.
        Glob.resultPaths.clear();
        Glob.collectResultImages(new File("/mnt/sdcard/DCIM/Zoom HD Camera/"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    public void loadAds() {
        if (Globals.isNetworkConnected(this)) {
            loadNativeAd(this, llAdView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver on each resume, paired with the unregister in onPause so each
        // registration is released once.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    public void loadNativeAd(final Context context, final LinearLayout llAdView) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        // The 360 x 132 size is in density-independent pixels.
        AdSize adSize = new AdSize(360, 132);
        adView.setAdSize(adSize);
        adView.setAdUnitId(context.getString(R.string.admob_native));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Clearing the container keeps a single ad in it when this runs more than once.
        if (llAdView != null) llAdView.removeAllViews();
        llAdView.addView(adView);
    }
}
