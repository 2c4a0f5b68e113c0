/*
 * Receives the tap on a local notification and opens the game: MainActivity in a new task, or the
 * running one brought to the front.
 */
package com.quavotor.croods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationStarter extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent)
    {
        Intent start = new Intent(context, MainActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(start);
    }
}
