/*
 * Shows the page at Globals.privacyLink in a WebView with JavaScript on. http and https links stay
 * inside the view, and other schemes, such as mailto:, are handed to whatever app handles them.
 * Load errors appear as a short toast with the WebView's description.
 */
package com.di.zoomhdcamera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.parser.Globals;

public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                // Returning false lets the WebView load http and https pages itself. Returning
                // true in the other branch keeps the WebView from loading that link.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return override;
                } else {
                    override = true;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // With no app for the scheme, the link is simply not opened.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return override;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(Globals.privacyLink);
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
