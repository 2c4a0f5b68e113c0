/*
 * Stand-in for QuickSDK's notifier registry: it keeps the exit notifier that Sdk.exit answers.
 */
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;

public class QuickSDK {
    private static final QuickSDK instance = new QuickSDK();
    ExitNotifier exitNotifier;

    public static QuickSDK getInstance() {
        return instance;
    }

    public void setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
    }
}
