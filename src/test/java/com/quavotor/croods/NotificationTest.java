/*
 * Tests local notifications end to end. Tools.LocalNotification starts GameService, which the test
 * runs by hand. Auto-scheduled alarms then fire as looper time passes, and the test checks the
 * posted text, how the alarm repeats for each mode, the tap that reopens MainActivity, clearing,
 * and the notification settings.
 */
package com.quavotor.croods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

public class NotificationTest extends AppTestCase {
    /**
     * Robolectric's record of alarms the app has set.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void alarmsFireOnTime() {
        ShadowAlarmManager.setAutoSchedule(true);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Android runs the service that LocalNotification starts; Robolectric only records it. */
    private void schedule(int id, String text, long delay, int mode) throws InterruptedException {
        Tools.LocalNotification(id, text, delay, mode);
        // Awaits the start, since it may only arrive after looper work or another thread.
        Intent start = await(() -> shadowOf(activity.getApplication()).getNextStartedService());
        Robolectric.buildService(GameService.class, start).create().startCommand(0, 1);
        // Advancing by the delay fires the alarm, whose handling posts the notification.
        ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Mode 1 sets the alarm again a day on. For example, 60000 ms later the next trigger is now
     * plus 86,400,000 ms. Tapping opens MainActivity in a new task.
     */
    @Test
    public void dailyNotificationIsPostedSetAgainADayOnAndOpensTheGame() throws Exception {
        schedule(7, "hello", 60000, 1);
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("hello", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(ShadowSystem.currentTimeMillis() + 24 * 60 * 60 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);

        posted.contentIntent.send();
        idle();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Mode 0 sets no further alarm. Mode 2 sets it again 604,800,000 ms (7 days) on. Clearing
     * removes both the alarms and the posted notifications.
     */
    @Test
    public void onceIsNotSetAgainAndClearCancelsAlarmsAndNotifications() throws Exception {
        schedule(8, "once", 1000, 0);
        assertEquals("once", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        schedule(9, "weekly", 1000, 2);
        assertEquals(ShadowSystem.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        Tools.ClearAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /**
     * IsNotifyAllow follows the notification manager's switch. GotoNotification opens this app's
     * notification settings page.
     */
    @Test
    public void notificationSettings() {
        assertTrue(Tools.IsNotifyAllow());
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(Tools.IsNotifyAllow());
        Tools.GotoNotification();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.quavotor.croods", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
