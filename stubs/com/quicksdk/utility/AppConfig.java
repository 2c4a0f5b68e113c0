/*
 * Stand-in for QuickSDK's configuration: it names the stand-in's own version.
 */
package com.quicksdk.utility;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getChannelSdkVersion() {
        return "stand-in-1.0";
    }
}
