/*
 * Stand-in for QuickSDK's exit notifier: told how the SDK's exit dialog ended.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
