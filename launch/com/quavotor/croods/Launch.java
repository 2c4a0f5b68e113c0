/*
 * The start: boots the app in Robolectric, its Android host here (GameApplication, then
 * MainActivity from the manifest), then plays the Unity scripts' and Android's part. It reads one
 * call a line from standard input ("Class.method arg...", or a host line: wait MS, allow, deny,
 * tap ID), runs it, and prints what came back and what the device would show. At the end of input
 * it leaves through the SDK's exit, as the game does.
 */
package com.quavotor.croods;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.quicksdk.Sdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs as one JUnit test so that main can start Robolectric's simulated Android process. The
 * fields keep what settle has already seen, so each printout after an input line reports only what
 * that line added.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The one MainActivity built in run. It is passed for every Context parameter, and it is the
     * target of its own class's instance methods in call.
     */
    private MainActivity activity;
    /**
     * The Robolectric application. Its shadow records started and stopped services, started
     * activities, granted permissions and shown toasts.
     */
    private Application app;
    /** The running services by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The notifications printed already. */
    private final Set<Notification> shown = new HashSet<>();
    /**
     * The toast count at the last settle. When the shadow's list grows past it, only the newest
     * toast's text is printed: three toasts during one line print one "toast:" line.
     */
    private int toasts;
    /**
     * Index of the next dialog to print. ShadowDialog's list only grows during a run, so each
     * title is printed once, in the order the dialogs were shown.
     */
    private int dialogs;
    /** The permission request that the system dialog shows. */
    private Intent pendingPermissions;

    /**
     * Starts the Robolectric run and turns its result into an exit status of 0 or 1, printing each
     * failure's trace after "!". run normally leaves through the SDK's exit, which
     * MainActivityTest shows ending the process with status 0. These lines therefore matter when
     * run throws before that.
     */
    public static void main(String[] args) {
        // Both properties are set before runClasses, so they are in place when the Robolectric
        // runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.logging", "stdout");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Boot order matters. Alarms are made to fire on their own, the clock is synced, and the
     * activity goes through its whole start-up. Permissions can then be declared on the app's
     * package manager. The first settle gets every thread alive now as "before", so it joins none
     * of them; it only drains the looper and services and prints what start-up showed.
     */
    @Test
    public void run() throws Exception {
        // With auto-schedule on, an alarm the app sets fires once looper time reaches its trigger,
        // for example during a "wait" line.
        ShadowAlarmManager.setAutoSchedule(true);
        // Moves the simulated wall clock to real time, so times the app computes from
        // currentTimeMillis are current ones.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        declarePermissions(app);
        settle(Thread.getAllStackTraces().keySet());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // A blank or all-space line splits to a single empty word, which the next check skips.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            // Threads alive before the line are left alone by settle; only those this line starts
            // are waited for.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            try {
                // Host words carry no dot. A non-host word without a dot makes substring in call
                // throw, and that is printed at the catch below.
                if (!host(words)) {
                    call(words);
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Settles even after a failure, so work the line started before it threw still shows
            // up.
            settle(before);
        }
        System.out.println("> exit through the SDK");
        // The SDK's exit finishes the activity and ends the process, as MainActivityTest checks.
        // Nothing after it runs.
        Sdk.getInstance().exit(activity);
    }

    /**
     * Returns true when the first word is a host command and false to let call handle the line. A
     * host word with its argument missing throws ArrayIndexOutOfBoundsException, which run prints.
     */
    private boolean host(String[] words) throws Exception {
        switch (words[0]) {
            case "wait":
                // "wait 2000" advances the main looper's clock by 2000 ms. Posted and delayed work
                // due in that span runs, and with auto-schedule on, so do alarms due in it.
                ShadowLooper.idleMainLooper(Long.parseLong(words[1]), TimeUnit.MILLISECONDS);
                return true;
            case "allow":
            case "deny":
                // Answers the permission request settle last recorded.
                answerPermissions("allow".equals(words[0]));
                return true;
            case "tap":
                // Sends the content intent of the active notification with that id, as a tap
                // would. Whatever it starts is printed by the following settle. With no active
                // notifications, "tap x" prints "no notification x", because the id is parsed only
                // inside the loop.
                for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
                    if (n.getId() == Integer.parseInt(words[1])) {
                        n.getNotification().contentIntent.send();
                        return true;
                    }
                }
                System.out.println("! no notification " + words[1]);
                return true;
            default:
                return false;
        }
    }

    /**
     * "Tools.GetVersionName" loads com.quavotor.croods.Tools and looks for GetVersionName. It
     * searches the class, then each superclass, including private methods. The first method whose
     * name matches and whose typed parameter count equals the number of argument words is used.
     * getDeclaredMethods has no set order, so which overload wins among equal counts is not fixed.
     */
    private void call(String[] words) throws Exception {
        int dot = words[0].indexOf('.');
        Class<?> cls = Class.forName("com.quavotor.croods." + words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        String[] typed = Arrays.copyOfRange(words, 1, words.length);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || typedCount(m.getParameterTypes()) != typed.length) {
                    continue;
                }
                m.setAccessible(true);
                Object target = null;
                // An instance method runs on the live activity when the class is one of its types
                // (MainActivity or its bases). Otherwise it runs on a new object from the
                // no-argument constructor, which throws if there is none.
                if (!Modifier.isStatic(m.getModifiers())) {
                    target = cls.isInstance(activity) ? activity : cls.getDeclaredConstructor().newInstance();
                }
                Object result = m.invoke(target, arguments(m.getParameterTypes(), typed));
                if (m.getReturnType() != void.class) {
                    // Wrapping the result in an array lets deepToString print array contents. An
                    // int[]{1080, 1920} becomes "[[1080, 1920]]" and prints "[1080, 1920]"; "abc"
                    // prints "abc", and null prints "null".
                    String shown = Arrays.deepToString(new Object[] {result});
                    System.out.println("= " + shown.substring(1, shown.length() - 1));
                }
                return;
            }
        }
        System.out.println("! no method " + words[0] + " with " + typed.length + " arguments");
    }

    /**
     * Counts the parameters that must come from input words. Context types and Runnable are filled
     * by arguments, so (Context, String, Runnable) counts 1.
     */
    private static int typedCount(Class<?>[] types) {
        int n = 0;
        for (Class<?> t : types) {
            if (!Context.class.isAssignableFrom(t) && t != Runnable.class) {
                n++;
            }
        }
        return n;
    }

    /**
     * Fills parameters in order and takes one word for each typed parameter, so words must follow
     * the parameter order. Words never hold spaces, since the line was split on whitespace.
     */
    private Object[] arguments(Class<?>[] types, String[] words) {
        Object[] args = new Object[types.length];
        int w = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (Context.class.isAssignableFrom(t)) {
                args[i] = activity;
                continue;
            }
            if (t == Runnable.class) {
                args[i] = (Runnable) () -> System.out.println("Runnable ran");
                continue;
            }
            String word = words[w++];
            // "null" gives null for any type. For a primitive parameter, invoke then throws
            // IllegalArgumentException, which run prints.
            if ("null".equals(word)) {
                args[i] = null;
            } else if (t == int.class) {
                args[i] = Integer.parseInt(word);
            } else if (t == long.class) {
                args[i] = Long.parseLong(word);
            } else if (t == boolean.class) {
                // Any word but "true" in any case gives false.
                args[i] = Boolean.parseBoolean(word);
            } else if (t == byte[].class) {
                args[i] = word.getBytes(StandardCharsets.UTF_8);
            } else if (t == String[].class) {
                // A comma list becomes an array: "a,b" gives {"a", "b"}.
                args[i] = word.split(",");
            } else {
                // Every other type gets the word as a String. For a parameter that is neither
                // String nor a supertype of it, invoke throws.
                args[i] = word;
            }
        }
        return args;
    }

    /**
     * Lets the threads that the line started finish their work (a download at most 30 s), runs
     * what is due on the main looper and the services, then prints what the device shows.
     */
    private void settle(Set<Thread> before) throws InterruptedException, ClassNotFoundException {
        ShadowApplication shadowApp = shadowOf(app);
        // One 30 s deadline covers the whole settle, not each thread. Once it passes, threads are
        // no longer joined, and the loop ends when looper and services are quiet.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // Loops until a pass sees no new live thread and no service start or stop. Idling the
        // looper can start threads or services, and their work can post back to the looper.
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Joins for 100 ms at a time, so the main looper is idled between waits. A thread
                // that posts to the main thread and waits on it can then go on.
                if (!before.contains(t) && !t.isDaemon() && t.isAlive() && System.nanoTime() < end) {
                    t.join(100);
                    busy = true;
                }
            }
            Intent intent = shadowApp.getNextStartedService();
            Intent stopped = shadowApp.getNextStoppedService();
            // Only one start and one stop are taken each pass; setting busy repeats the loop until
            // both queues are empty.
            busy |= intent != null || stopped != null;
            if (intent != null) {
                startService(intent);
            }
            // A stopped service is destroyed and dropped, so a later start creates it anew. A stop
            // for a service not running here is ignored.
            ServiceController<? extends Service> running = stopped == null ? null : services.remove(stopped.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        // A permission request becomes the pending one, and a newer unanswered request replaces
        // it. Other starts for result are taken off the list and not printed.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                pendingPermissions = started.intent;
                System.out.println("permission request " + started.requestCode + ": "
                        + Arrays.toString(started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            }
        }
        for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; ) {
            // Permission requests were reported above, so they are skipped here.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("activity started: " + started.toUri(0));
            }
        }
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            // The set makes each Notification print once, however many lines follow while it stays
            // active.
            if (shown.add(n.getNotification())) {
                System.out.println("notification " + n.getId() + ": " + n.getNotification().extras.get("android.title")
                        + " / " + n.getNotification().extras.get("android.text"));
            }
        }
        if (shadowApp.getShownToasts().size() > toasts) {
            toasts = shadowApp.getShownToasts().size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            System.out.println("dialog: " + shadowOf(shownDialogs.get(dialogs)).getTitle());
        }
    }

    /**
     * Creates a service only on its first start and keeps it by class name. Every start, first or
     * repeated, delivers onStartCommand with flags 0 and start id 1.
     */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void answerPermissions(boolean allow) {
        if (pendingPermissions == null) {
            System.out.println("! no permission request");
            return;
        }
        // Every requested name gets the same answer: with three names, "deny" gives three
        // PERMISSION_DENIED results.
        String[] names = pendingPermissions.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Grants in the shadow app only on allow, so later permission checks by the app see
            // them. On deny nothing is granted.
            shadowOf(app).grantPermissions(names);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer as the system would, through the activity's result path. The pending
        // request is then cleared, so a second answer prints "no permission request".
        shadowOf(activity).receiveResult(pendingPermissions, Activity.RESULT_OK, data);
        pendingPermissions = null;
    }

    /**
     * Android knows the protection level of its own permissions and Robolectric's package manager
     * does not: it is told them here, as the framework declares them, for those that the manifest
     * asks for.
     */
    static void declarePermissions(Context context) throws PackageManager.NameNotFoundException {
        // Only these three are declared dangerous. Every other permission the manifest requests is
        // declared normal.
        Map<String, Integer> dangerous = new HashMap<>();
        dangerous.put(Manifest.permission.READ_PHONE_STATE, PermissionInfo.PROTECTION_DANGEROUS);
        dangerous.put(Manifest.permission.RECORD_AUDIO, PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT);
        dangerous.put(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionInfo.PROTECTION_DANGEROUS);
        PackageManager packageManager = context.getPackageManager();
        // requestedPermissions lists the manifest's uses-permission entries, which GET_PERMISSIONS
        // asks to be filled in.
        for (String name : packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.packageName = "android";
            info.protectionLevel = dangerous.getOrDefault(name, PermissionInfo.PROTECTION_NORMAL);
            shadowOf(packageManager).addPermissionInfo(info);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
