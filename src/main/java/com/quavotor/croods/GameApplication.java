/*
 * Application class that only defers start-up to QuickSdkApplication.
 */
package com.quavotor.croods;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {
    // 在所有组件创建前最先执行的动作。
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
