package com.di.zoomhdcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.parser.Globals;
import com.di.zoomhdcamera.parser.NetworkChangeReceiver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {

    private ImageView showImage, homeButton, shareMoreButton, instagramButton, whatsappButton, facebookButton;
    private NetworkChangeReceiver networkReceiver;
    private LinearLayout adContainer;
    /**
     * Created before the first load; loadInterstitialAd and showInterstitialAd both work on this
     * field.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        // Must be assigned before loadInterstitialAd, which calls loadAd on this field.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        initializeUI();
    }

    private void initializeUI() {
        adContainer = findViewById(R.id.llAdView);
        homeButton = findViewById(R.id.iv_Home);
        homeButton.setOnClickListener(this);
        showImage = findViewById(R.id.iv_Show_Image);
        instagramButton = findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);
        whatsappButton = findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);
        facebookButton = findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);
        shareMoreButton = findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);
        // Glide loads the image path in the background and fills the view when it is ready.
        Glide.with(this).load(MainActivity2.resultImagePath).into(showImage);
    }


    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Closing an ad requests a new one, so another one loads each time an ad is closed.
        // The other two callbacks do nothing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        return interstitialAd;
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // When the ad has not finished loading, nothing is shown and the click goes on without it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {
        Intent sharingIntent;
        // Built for every button, including Home, which does not use it. The stream is a file URI
        // to the result image.
        sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MainActivity2.resultImagePath)));
        switch (view.getId()) {
            case R.id.iv_Home:
                // RESULT_OK reaches the caller only if this screen was started for a result.
                setResult(RESULT_OK);
                finish();
                showInterstitialAd();
                break;
            case R.id.iv_facebook:
                try {
                    // setPackage limits the intent to that one app. When the app is not installed,
                    // startActivity throws ActivityNotFoundException, which the catch turns into a
                    // toast.
                    sharingIntent.setPackage("com.facebook.katana");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_instagram:
                try {
                    sharingIntent.setPackage("com.instagram.android");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_whatsapp:
                try {
                    sharingIntent.setPackage("com.whatsapp");
                    startActivity(sharingIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Share_More:
                startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
                break;
        }
    }

    @Override
    public void onBackPressed() {
    }


    public void loadAds() {
        if (Globals.isNetworkConnected(this)) {
            loadNativeAd(this, adContainer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause; a new receiver is made on each resume.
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
        AdSize adSize = new AdSize(360, 132);
        adView.setAdSize(adSize);
        adView.setAdUnitId(context.getString(R.string.admob_native));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Removing earlier children keeps a single ad in the container when this runs again.
        if (llAdView != null) llAdView.removeAllViews();
        llAdView.addView(adView);
    }
}
