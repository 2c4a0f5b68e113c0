/*
 * Stand-in for QuickSDK's channel extensions: extras come from the application's meta-data; of the
 * functions only 105, the real-name check, is supported, and it verifies nobody.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public String getExtrasConfig(String key) {
        try {
            return QuickSdkApplication.application.getPackageManager().getApplicationInfo(
                    QuickSdkApplication.application.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isFunctionSupported(int functionType) {
        return functionType == 105;
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, BaseCallBack callBack) {
        callBack.onFailed("real-name verification is not available");
    }
}
