package com.di.zoomhdcamera;

import ly.img.android.ImgLySdk;

public class Application extends android.app.Application {


        @Override
        public void onCreate() {
            // The imaging SDK is set up once here, before any activity starts.
            super.onCreate();
            // This is just one line of code to setup the SDK.
            ImgLySdk.init(this);
        }
    }
