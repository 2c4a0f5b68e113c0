/*
 * Schedules local notification alarms from start intents. The extras of each intent are copied
 * into a broadcast to NotificationPublisher and set with AlarmManager, and the resulting
 * PendingIntents are kept so onDestroy can cancel them all. The delay extra is used directly as an
 * RTC_WAKEUP trigger time, so callers pass an absolute wall-clock time in milliseconds.
 */
package com.quavotor.croods;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class GameService extends Service
{
    public static final String TAG = "GameService";

    /**
     * Holds every PendingIntent scheduled while this service instance lives; onDestroy walks it to
     * cancel the alarms.
     */
    private List mPushPiList = new ArrayList();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart delivers a null intent, which has nothing to schedule.
        if(intent == null)
            return Service.START_STICKY;

        long delay = intent.getLongExtra("delay", 0);
        int notifyID = intent.getIntExtra("notify_id", 0);
        int interval = intent.getIntExtra("mode", 0);

        String message = intent.getStringExtra("notify");
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra("delay", delay);
        notificationIntent.putExtra("mode", interval);
        notificationIntent.putExtra("notify_id", notifyID);
        notificationIntent.putExtra("notify", message);

        // notify_id doubles as the request code, and FLAG_UPDATE_CURRENT makes a later start with
        // the same id replace the earlier extras and alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notifyID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Mode 0 fires once, 1 daily and 2 weekly; any other value schedules nothing, but the
        // PendingIntent is still stored.
        if (interval == 0) {
            SetAlarmOnce(alarmManager, AlarmManager.RTC_WAKEUP, delay, pendingIntent);
        } else if (interval == 1) {
            SetAlarmRepeat(alarmManager, AlarmManager.RTC_WAKEUP, delay, 24 * 60 * 60 * 1000, pendingIntent); //every 24hour
        } else if (interval == 2) {
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which is still inside int range, so the
            // int multiplication does not overflow.
            SetAlarmRepeat(alarmManager, AlarmManager.RTC_WAKEUP, delay, 7 * 24 * 60 * 60 * 1000, pendingIntent); //every week
        }
        mPushPiList.add(pendingIntent);

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        for(int i = 0; i!=mPushPiList.size(); ++i)
        {
            PendingIntent pendingIntent = (PendingIntent)mPushPiList.get(i);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        mPushPiList.clear();
    }

    /**
     * type is the alarm type (RTC_WAKEUP here) and triggerTime the absolute trigger time.
     */
    private void SetAlarmOnce(AlarmManager alarmManager, int type,long triggerTime,PendingIntent pendingIntent ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerTime, pendingIntent);
        } else {
            alarmManager.set(type, triggerTime, pendingIntent);
        }
    }
    /**
     * From API 19 only a single exact alarm is set, and NotificationPublisher rebuilds the repeat
     * after each delivery; older versions use setRepeating with that period.
     */
    private void SetAlarmRepeat(AlarmManager alarmManager, int type,long triggerTime,long period,PendingIntent pendingIntent ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerTime, pendingIntent);
        } else {
            alarmManager.setRepeating(type, triggerTime, period, pendingIntent);
        }
    }

}
