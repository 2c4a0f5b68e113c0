/*
 * Stand-in for the Unity engine's UnityPlayer: it keeps the current activity and prints each
 * message the Java side sends to the game, as "UnitySendMessage Object.Method arg".
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + arg);
    }
}
