/*
 * Stand-in for QuickSDK's entry point: init keeps and logs the product code and key; exit shows no
 * dialog and, as if the player confirmed it, calls the exit notifier's onSuccess.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

public class Sdk {
    private static final Sdk instance = new Sdk();
    String productCode;
    String productKey;

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        this.productCode = productCode;
        this.productKey = productKey;
        Log.d("QuickSDK", "init " + productCode + " " + productKey);
    }

    public void exit(Activity activity) {
        if (QuickSDK.getInstance().exitNotifier != null) {
            QuickSDK.getInstance().exitNotifier.onSuccess();
        }
    }
}
