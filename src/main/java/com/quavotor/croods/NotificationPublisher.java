/*
 * Receives the alarm broadcasts set by GameService, posts the notification and, for repeating
 * modes, schedules the next occurrence itself. notify_id serves as both the notification id and
 * the PendingIntent request code. A new alarm for the same id therefore replaces the earlier one
 * on screen and in AlarmManager. Rescheduled PendingIntents go into Tools.PushPiList rather than
 * GameService's own list.
 */
package com.quavotor.croods;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationPublisher extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent)
    {
        int notifyID = intent.getIntExtra("notify_id", 0);
        String message = intent.getStringExtra("notify");
        int interval = intent.getIntExtra("mode", 0);

        // Tapping the notification sends a broadcast to NotificationStarter, keyed by the same
        // notifyID.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyID, new Intent(context, NotificationStarter.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(message);
        builder.setContentTitle("疯狂原始人");
        builder.setSmallIcon(R.mipmap.app_icon);
        builder.setTicker("疯狂原始人-新消息");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same notifyID replaces a notification for that id that is still shown.
        manager.notify(notifyID, notification);

        // Only API 19 and later reschedule here, matching GameService, which sets a single
        // setExact alarm there and uses setRepeating below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int delay = 0;
            // Mode 1 waits 24 h (86,400,000 ms), and every other nonzero mode, not just 2, waits
            // one week (604,800,000 ms); mode 0 stops after this delivery.
            if (interval == 1) {
                delay = 24 * 60 * 60 * 1000;
            } else if (interval != 0) {
                delay = 7 * 24 * 60 * 60 * 1000;
            } else {//0 Once
                delay = 0;
            }
            if (interval != 0) {
                // The next trigger is the receive time plus the period, e.g. received at T in mode
                // 1 gives T + 86,400,000.
                long nextTime = System.currentTimeMillis() + delay;

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The new intent targets this same receiver and carries the updated absolute time
                // in delay, so the chain continues after each delivery.
                Intent notificationIntent = new Intent(context, this.getClass());
                notificationIntent.putExtra("delay", nextTime);
                notificationIntent.putExtra("mode", interval);
                notificationIntent.putExtra("notify_id", notifyID);
                notificationIntent.putExtra("notify", message);

                // It uses the same request code and FLAG_UPDATE_CURRENT as GameService, so it
                // overwrites that PendingIntent's extras and replaces its alarm.
                PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Tools.PushPiList.add(nextPendingIntent);//提交的注册list

                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, nextPendingIntent);
            }
        }
    }
}
