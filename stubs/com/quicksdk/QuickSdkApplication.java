/*
 * Stand-in for QuickSDK's application class: it keeps the application so that the other
 * stand-ins can read its manifest meta-data.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
    static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
