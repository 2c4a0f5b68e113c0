/*
 * Base of MainActivity on top of Unity's player activity: a main-thread handler for work posted
 * from other threads, and the QuickSDK channel's name and platform type.
 */
package com.quavotor.croods;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

public class NewSDKUnityMainPlayerActivity extends UnityPlayerActivity {
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public String getChannelName() {
        return new Tools().getChannelName();
    }

    public int getChannelType() {
        return BuildConfig.PT_TYPE;
    }
}
