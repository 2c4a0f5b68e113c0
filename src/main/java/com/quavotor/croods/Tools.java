/*
 * Static bridge between the Unity player and Android. It reports build, channel and version
 * values, derives a device identifier, checks and requests runtime permissions, schedules and
 * clears local notifications, detects emulators, downloads and opens an APK, and forwards user
 * data to the crash reporter. Nearly every method reads the activity stored by SetMainActivity, so
 * that call must come first; many methods use the activity without a null check. Identifier
 * lookups cache their results in static fields. Permission outcomes are kept both in a static map
 * and in shared preferences, and notification requests are remembered in static lists so
 * ClearAllNotifications can undo them.
 */
package com.quavotor.croods;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.utility.AppConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * All members are static except getChannelName and getChannelVersion, which need a Tools instance.
 */
public class Tools {

    /**
     * Brand names in upper case, the form IsManuFacturer compares against after upper-casing
     * Build.MANUFACTURER.
     */
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_MIUI2 = "XIAOMI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_HUAWEI = "HUAWEI";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_QIKU = "QIKU";
    public static final String ROM_SMARTISAN = "SMARTISAN";

    public static final String ROM_FLYME = "FLYME";

    private static final String TAG = "---croods";
    public static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    public static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    public static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    public static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    public static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * Preferences file and key where LoadLocalID keeps the generated local identifier, so the same
     * value is read back after a restart.
     */
    private static final String TAG_SHARED = "config_fkysr";
    private static final String TAG_SHARED_KEY = "key_fkysr_id";

    private static MainActivity mMainActivity = null;
    /**
     * Lookup caches: null means not looked up yet, and an empty string means the lookup found
     * nothing, so a failed lookup is not retried.
     */
    private static String mIMEI = null;
    private static String mWifiMac = null;
    /**
     * Starts as "0", which GetDeviceId treats as no OAID, until onIdsAvalid stores another value.
     */
    private static String mOAID = "0";

    /**
     * In-memory mirror of the permission states saved in preferences; IsAllowPermission fills it
     * on demand and SetPermissionState keeps it current.
     */
    private static HashMap<String, Integer> mPermissionHistory = new HashMap<String, Integer>();

    public static Set<Integer> mIds = new HashSet<Integer>();
    private static int mCurrentBrightnessValue;


    /**
     * Must run before any method that touches mMainActivity; the reference stays until this is
     * called again.
     */
    public static void SetMainActivity(MainActivity activity) {
        mMainActivity = activity;
    }

    //Bundle ID

    public static String GetBundleName() {
        return mMainActivity.getPackageName();
    }

    public static int GetChannelID() {
        return BuildConfig.C_ID;
    }

    public static String GetChannelName() {
        return "double";
    }

    public static String GetAdChannelID() {
        return "double_ad_quick";
    }

    public static int GetPlatformType() {
        return BuildConfig.PT_TYPE;
    }

    public static String GetDeviceLanguage() {
        return mMainActivity.getResources().getConfiguration().locale.getLanguage();
    }


    /**
     * Reads the channel name from the channel SDK's extra configuration rather than the fixed
     * string returned by GetChannelName.
     */
    public String getChannelName() {
        return Extend.getInstance().getExtrasConfig("quicksdk_channel_name");
    }

    public String getChannelVersion() {
        return AppConfig.getInstance().getChannelSdkVersion();
    }

    public static int GetVersionCode() {
        try {
            // Keeps only the last six decimal digits, so versionCode 12345678 gives 345678; 0 is
            // returned if the package lookup throws.
            return mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionCode % 1000000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String GetVersionName() {
        try {
            return mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int GetVersionNameInteger() {
        int result = 0;
        // A part that is not a number makes parseInt throw, and the catch then keeps whatever sum
        // the earlier parts had built.
        try {
            String verName = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
            String[] verNumbers = verName.split("\\.");
            for (int i = 0; i < verNumbers.length; i++) {
                if (verNumbers[i] == null) {
                } else {
                    // Each dot-separated part gets two decimal digits of weight, counted from the
                    // right: "1.2.3" gives 1*10000 + 2*100 + 3 = 10203. The sum is a double that
                    // the compound assignment narrows back to int.
                    result += Integer.parseInt(verNumbers[i]) * Math.pow(10, (verNumbers.length - 1 - i) * 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the last five digits: 10203 stays 10203, while "12.3.4" gives 120304 and becomes
        // 20304.
        return result % 100000;
    }

    /**
     * Returns the first usable source in the order IMEI, Wi-Fi MAC, OAID, then an MD5 hex digest
     * of the stored local identifier. Each source is skipped when it is empty or equals one of the
     * literal values listed in its check.
     */
    public static String GetDeviceId() {
        String imei = GetIMEI();
        if (!TextUtils.isEmpty(imei) && !"020000000000".equals(imei) && !"000000000000".equals(imei)) {
            Log.d(TAG, "DeviceId:imei:" + imei);
            return imei;
        }

        String wifiMac = GetWifiMac();
        if (!TextUtils.isEmpty(wifiMac) && !"020000000000".equals(wifiMac) && !"000000000000".equals(wifiMac)) {
            Log.d(TAG, "DeviceId:mac:" + wifiMac);
            return wifiMac;
        }

        String oaid = GetOAID();
        if (!TextUtils.isEmpty(oaid) && !"00000000-0000-0000-0000-000000000000".equals(oaid) && !"00000000000000000000000000000000".equals(oaid) && !"0".equals(oaid)) {
            Log.d(TAG, "DeviceId:oaid:" + oaid);
            return oaid;
        }
        // The local identifier is never returned raw; it is hashed below, so this path always
        // yields a 32-character hex string unless hashing fails.
        String mLocalID = LoadLocalID();
        if (TextUtils.isEmpty(mLocalID)) {
            mLocalID = "fkysr";
        }

        if (!TextUtils.isEmpty(mLocalID)) {
            Log.d(TAG, "DeviceId:local:" + mLocalID);
            //返回的是MD5后的结果
            byte[] bytes = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                bytes = messageDigest.digest(mLocalID.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If MD5 or UTF-8 is unavailable, an empty string is returned instead of an
                // identifier.
                return "";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits. Masking with 0xFF turns negative
                // bytes positive, and the leading "0" pads small values: byte 0x05 gives "05" and
                // byte -1 gives "ff".
                if ((b & 0xFF) < 0x10) stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(b & 0xFF));
            }
            return stringBuilder.toString();
        }

        return mLocalID;
    }

    //读取存储的本地编号
    private static String LoadLocalID() {

        String mLocalID = "";
        // Without an activity nothing is read or stored, and GetDeviceId then hashes its fallback
        // string instead.
        if (mMainActivity == null) {
            return "";
        }
        SharedPreferences shared = mMainActivity.getApplicationContext().getSharedPreferences(TAG_SHARED, Context.MODE_PRIVATE);
        if (shared.contains(TAG_SHARED_KEY)) {
            mLocalID = shared.getString(TAG_SHARED_KEY, "");
            Log.d(TAG, "LoadLocalID shared:" + mLocalID);
        }
        if (TextUtils.isEmpty(mLocalID)) {
            // When nothing is stored yet, builds an identifier from model, device name, OS release
            // and the current time in milliseconds. It is saved so later calls return the same
            // value.
            mLocalID = Build.MODEL + Build.DEVICE + Build.VERSION.RELEASE + System.currentTimeMillis();

            SharedPreferences.Editor editor = shared.edit();
            editor.putString(TAG_SHARED_KEY, mLocalID);
            // apply writes in the background; the value is already held in memory, so the caller
            // does not wait for the write.
            editor.apply();
        }
        return mLocalID;
    }

    /**
     * 获取序列号（Mac地址）
     */
    public static String GetWifiMac() {
        // Looked up once; later calls return the cached, normalized string.
        if (mWifiMac == null) {
            WifiManager wifiManager = (WifiManager) (mMainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                mWifiMac = wifiManager.getConnectionInfo().getMacAddress();
            }
            if (mWifiMac == null) {
                mWifiMac = "";
            } else {
                // Normalized to uppercase without colons, e.g. "aa:bb:cc:dd:ee:ff" becomes
                // "AABBCCDDEEFF", the form GetDeviceId compares against.
                mWifiMac = mWifiMac.toUpperCase();
                mWifiMac = mWifiMac.replace(":", "");
            }
        }
        return mWifiMac;
    }

    //返回IMEI号

    public static String GetIMEI() {
        if (mIMEI == null) {
            Context context = mMainActivity.getApplicationContext();
            // Without READ_PHONE_STATE the telephony service is never queried, and the cache ends
            // up empty.
            boolean hasPermission = (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    mIMEI = telephonyManager.getDeviceId();
                }
            }
            // An empty string marks the lookup as done, so later calls skip the permission check.
            if (mIMEI == null) {
                mIMEI = "";
            }
        }
        return mIMEI;
    }

    /**
     * Empty listener kept in one field: the same instance must be passed to both request and
     * abandon, because the audio manager matches focus holders by listener.
     */
    private static AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    //获得音频焦点

    public static boolean RequestAudioFocus() {
        // Uses Unity's current activity rather than mMainActivity.
        AudioManager audioManager = ((AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE));
        if (mAudioFocusChange != null) {
            // Asks for lasting focus on the music stream; returns true only when the system grants
            // it immediately.
            int ret = audioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == ret;
        }
        return false;
    }

    //抛弃音频焦点

    public static boolean AbandonAudioFocus() {
        AudioManager audioManager = ((AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE));
        if (mAudioFocusChange != null) {
            int ret = audioManager.abandonAudioFocus(mAudioFocusChange);
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == ret;
        }
        return false;
    }

    //获取当前应用的targetSdkVersion

    public static int GetTargetSdkVer() {
        // Returns 0 if the package lookup fails.
        Context mContext = mMainActivity.getApplicationContext();
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //检测Android6.0新建权限管理机制的权限

    public static boolean SelfPermissionGranted(String permission) {
        // Below Android 6.0 permissions are granted at install, so true is returned unchecked.
        // Apps targeting 6.0 or higher use the context's own check; older targets use the support
        // PermissionChecker, which also looks at the app-op state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context mContext = mMainActivity.getApplicationContext();
            int targetSdkVersion = GetTargetSdkVer();
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(mContext, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            return true;
        }
    }

    //麦克风是否开启  Android 6.0及以上
    public static boolean MicEnabled() {
        // Requests the microphone only if it was never asked before, yet returns the state found
        // before that request. A first call therefore returns false even if the user then grants
        // it; the answer arrives later through the activity's permission result.
        int permissionState = IsAllowPermission(Manifest.permission.RECORD_AUDIO);
        if (permissionState == PermissionState_NotRequest) {
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.RECORD_AUDIO}, MainActivity.CODE_REQUEST_PERMISSION);
        }

        return permissionState == PermissionState_Allow;
    }


    //启动服务
    public static void LocalNotification(int nid, String msg, long timeMs, int repeatType) {

        final int notify_id = nid;
        final String notify = msg;
        final long delay = timeMs;
        final int mode = repeatType;

        final Intent intent = new Intent(mMainActivity, GameService.class);
        // Stores an absolute trigger time: a delay of 60000 ms requested at time T is sent as T +
        // 60000.
        intent.putExtra("delay", System.currentTimeMillis() + delay);
        intent.putExtra("notify_id", notify_id);
        intent.putExtra("mode", mode);
        intent.putExtra("notify", notify);

        // Recorded so ClearAllNotifications can stop the service later.
        PushServiceList.add(intent);

        // The service is started from a new thread after a 100 ms pause, so the caller returns at
        // once; any failure is only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    mMainActivity.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (Thread.currentThread() != null) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();

    }

    public static List PushPiList = new ArrayList();
    public static List PushServiceList = new ArrayList();

    public static void ClearAllNotifications() {
        AlarmManager alarmManager = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
        // Cancels each recorded alarm and the PendingIntent itself, then empties the list.
        for (int n = 0; n != PushPiList.size(); n++) {
            PendingIntent pi = ((PendingIntent) PushPiList.get(n));
            alarmManager.cancel(pi);
            pi.cancel();
        }
        PushPiList.clear();

        for (int k = 0; k < PushServiceList.size(); k++) {
            Intent intent = ((Intent) PushServiceList.get(k));
            // Each recorded intent names GameService, so these calls stop that service; the list
            // is emptied afterwards.
            mMainActivity.stopService(intent);
        }
        PushServiceList.clear();

        NotificationManager manager = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including ones not tracked in the lists.
        manager.cancelAll();
    }

    /**
     * Reflects the user's app-level notification switch.
     */
    public static boolean IsNotifyAllow() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mMainActivity);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    //跳转通知设置

    public static void GotoNotification() {
        // Chooses the settings screen by Android version: 5.0 and later open the app's
        // notification settings, exactly 4.4 opens the app details page, and any other version
        // opens general settings.
        Activity activity = mMainActivity;
        ApplicationInfo appInfo = activity.getApplicationInfo();
        String packageName = activity.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Intent localIntent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // Android 8.0 and later read the package from the standard provider extra; 5.0 to
                // 7.1 read the app_package and app_uid extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    localIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                    localIntent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                } else {
                    localIntent.putExtra("app_package", packageName);
                    localIntent.putExtra("app_uid", uid);
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.addCategory("android.intent.category.DEFAULT");
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else {
                localIntent.setAction("android.settings.SETTINGS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started outside the try, so a failure to launch the screen propagates to the caller.
        activity.startActivityForResult(localIntent, 0);
    }

    public static void PlayVibrate(long milliseconds) {
        //震动
        Vibrator vibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Android 8.0 and later take a VibrationEffect: one shot of the given length at the
        // default amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }


    //返回刘海屏具体信息
    public static int[] GetCutoutRect() {
        // Delegates to AndroidCutoutRect, which defines the layout of the returned array.
        return AndroidCutoutRect.GetRectArea(mMainActivity);
    }

    /**
     * 检测设备是否是模拟器
     *
     * @return true 是模拟器
     */
    public static boolean GetIsEumlator() {
        // Each matching check stores its own nonzero code. Only whether the code is nonzero is
        // returned; the numbers only tell the checks apart.
        int isEumlator = 0;
        try {
            Activity activity = mMainActivity;
            if (activity == null) {
                return false;
            }
            Context context = activity.getApplicationContext();

            // In this chain the first matching build-property test wins and the rest are skipped.
            if (Build.FINGERPRINT.toLowerCase().contains("generic")) {
                isEumlator = 1;
            } else if (Build.FINGERPRINT.toLowerCase().contains("vbox")) {
                isEumlator = 2;
            } else if (Build.FINGERPRINT.toLowerCase().contains("test-keys")) {
                isEumlator = 3;
            } else if (Build.MODEL.contains("google_sdk")) {
                isEumlator = 4;
            } else if (Build.MODEL.toLowerCase().contains("emulator")) {
                isEumlator = 5;
            } else if (Build.SERIAL.equalsIgnoreCase("unknown")) {
                isEumlator = 6;
            } else if (Build.SERIAL.equalsIgnoreCase("android")) {
                isEumlator = 7;
            } else if (Build.HARDWARE.toLowerCase().contains("goldfish")) {
                isEumlator = 8;
            } else if (Build.MODEL.contains("Android SDK built for x86")) {
                isEumlator = 9;
            } else if (Build.MANUFACTURER.toLowerCase().contains("genymotion")) {
                isEumlator = 10;
            } else if ((!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic"))
                    && !"google_sdk".equals(Build.PRODUCT)) {
                // Reached when brand or device does not start with "generic" and the product is
                // not google_sdk. An operator name of "android" sets 12, and anything else leaves
                // 0. If both brand and device start with "generic", or the product is google_sdk,
                // code 11 is set instead.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getNetworkOperatorName().toLowerCase().equals("android")) {
                    isEumlator = 12;
                } else {
                    isEumlator = 0;
                }
            } else {
                isEumlator = 11;
            }

            // Each later stage runs only while no earlier check has matched.
            if(isEumlator == 0){
                String cpuInfo ="";

                Process process = null;
                try {
                    // Reads /proc/cpuinfo through cat; lines are joined without separators and
                    // lowercased, so any mention of intel or amd sets code 13.
                    String sysPath = "/system/bin/cat";
                    String infoPath = "/proc/cpuinfo";
                    String[] args = {sysPath, infoPath};
                    ProcessBuilder builder = new ProcessBuilder(args);
                    process = builder.start();
                    StringBuffer sb = new StringBuffer();
                    String readLine = "";
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));

                    while ((readLine = responseReader.readLine()) != null) {
                        sb.append(readLine);
                    }
                    responseReader.close();
                    cpuInfo = sb.toString().toLowerCase();
                }catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Ends cat and closes its output, which the reader reads.
                    if (process != null) {
                        process.destroy();
                    }
                }

                if(cpuInfo.contains("intel") || cpuInfo.contains("amd")){
                    isEumlator = 13;
                }
            }
            if(isEumlator == 0){
                String[] known_pipes = {
                        "/system/lib/libc_malloc_debug_qemu.s",
                        "/sys/qemu_trace",
                        "/system/bin/qemu-props"
                };

                // Any of these paths existing sets code 14.
                for (String pipe : known_pipes) {
                    File qemu_file = new File(pipe);

                    if (qemu_file.exists()) {
                        isEumlator = 14;
                    }
                }
            }
            if(isEumlator == 0){
                if(Build.MANUFACTURER.toLowerCase().contains("netease")){
                    isEumlator = 15;
                }
            }
            if(isEumlator == 0){
                // A missing Bluetooth adapter, or one reporting an empty name, sets code 16.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if(defaultAdapter == null || TextUtils.isEmpty(defaultAdapter.getName())){
                    isEumlator = 16;
                }
            }

            return isEumlator != 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEumlator != 0;
    }
    // 判断手机厂商是否为符合要求的厂商。

    public static boolean IsManuFacturer(String name) {
        // Exact, case-sensitive match against the upper-cased manufacturer, so the argument must
        // be upper case: on a device reporting "Huawei", "HUAWEI" matches and "Huawei" does not.
        String manuFacturer = Build.MANUFACTURER;
        return manuFacturer.toUpperCase().equals(name);
    }

    //返回权限状态:

    public static int IsAllowPermission(String permissionStr) {

        // Returns one of the PermissionState constants; below Android 6.0 every permission is
        // reported as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionState_Allow;
        }
        Context mContext = mMainActivity.getApplicationContext();
        boolean hasPermission = (ContextCompat.checkSelfPermission(mContext, permissionStr)
                == PackageManager.PERMISSION_GRANTED);

        if (hasPermission) {
            return PermissionState_Allow;
        }

        // For an ungranted permission, the map is checked first, then preferences with NotRequest
        // as the default, and the result is cached.
        Integer state;
        if (mPermissionHistory.containsKey(permissionStr)) {
            state = mPermissionHistory.get(permissionStr);
        } else {
            SharedPreferences shared = mContext.getSharedPreferences(MainActivity.TAG_PERMISSION_RESULT, Context.MODE_PRIVATE);
            state = shared.getInt(permissionStr, PermissionState_NotRequest);
            mPermissionHistory.put(permissionStr, state);
        }
        // A saved Allow for a permission that is no longer granted, e.g. revoked in settings, is
        // reported as NotRequest so it can be asked again; a null map entry is treated the same
        // way.
        if (state == null || state == PermissionState_Allow) {
            return PermissionState_NotRequest;
        }
        return state;
    }

    /**
     * Writes both preferences and the map, so the next IsAllowPermission sees the new state
     * without reading the file again.
     */
    public static void SetPermissionState(Context context, String permissionStr, int state) {
        SharedPreferences shared = context.getSharedPreferences(MainActivity.TAG_PERMISSION_RESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();

        editor.putInt(permissionStr, state);
        editor.apply();
        mPermissionHistory.put(permissionStr, state);
    }

    //请求权限， 要请求多个权限的话，传入JSON数组, 本地请求权限

    public static void RequestPermission(final String permissionName) {
        // Expects a JSON array of names, e.g.
        // ["android.permission.CAMERA","android.permission.RECORD_AUDIO"]. Only names whose state
        // is NotRequest are requested, all in one system request.
        final Activity activity = mMainActivity;
        Log.d(TAG, "请求权限:" + permissionName);

        //获取一下权限列表，判断是否申请过了，如果不需要申请，则直接返回:
        JSONArray permissionNames;
        List<String> reqPermissions = new ArrayList<String>();
        try {
            permissionNames = new JSONArray(permissionName);
            Log.d(TAG, "permissionName:" + permissionNames);

            for (int i = 0; i < permissionNames.length(); ++i) {
                String name = permissionNames.getString(i);
                int state = IsAllowPermission(name);
                if (state == PermissionState_NotRequest) {
                    reqPermissions.add(name);
                    Log.d(TAG, "请求权限:" + name);
                } else {
                    Log.d(TAG, "请求的权限已被拒绝过:" + name + "   " + state);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, names collected before the error are still requested.
            e.printStackTrace();
        }
        Log.d(TAG, "请求权限:" + permissionName + " " + reqPermissions.size());
        // Nothing is requested when every name was already granted or answered before.
        if (reqPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, reqPermissions.toArray(new String[reqPermissions.size()]), MainActivity.CODE_REQUEST_PERMISSION);
        }
    }

    /**
     * The dialog is built in a runnable posted to mMainActivity.mHandler, and the download runs on
     * a new thread. Every dialog update is posted back through that handler, and the finished file
     * is handed to the system for opening.
     */
    public static void DownloadAndInstall(final String apkName, final String url) {

        mMainActivity.mHandler.post(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progressbar = new ProgressDialog(mMainActivity);
                // Keeps the screen on while the dialog is shown.
                progressbar.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                progressbar.setTitle("正在下载");
                progressbar.setMessage("请稍后。。。");
                progressbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressbar.setCanceledOnTouchOutside(false);
                // Swallows the back key; together with setCanceledOnTouchOutside(false), the user
                // cannot dismiss the dialog.
                progressbar.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // The target folder is the app's external cache directory, resolved before the
                // download thread starts.
                final String dirPath = mMainActivity.getExternalCacheDir().getPath();

                new Thread() {
                    public void run() {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(url);
                        FileOutputStream outputStream = null;
                        try {
                            HttpEntity entity = client.execute(get).getEntity();
                            InputStream in = entity.getContent();
                            // The length comes from the response; HttpEntity reports a negative
                            // value when it is unknown, and setMax receives it as is. The dialog
                            // appears only after the response has arrived.
                            final long fileSize = entity.getContentLength();
                            mMainActivity.mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressbar.setMax((int) fileSize);
                                    progressbar.setProgress(0);
                                    progressbar.show();
                                }
                            });
                            if (in != null) {

                                File fDir = new File(dirPath);
                                if (!fDir.exists()) {
                                    fDir.mkdirs();
                                }
                                String filename = dirPath + "/" + apkName;
                                Log.i("APK Update", filename);
                                File localFile = new File(filename);
                                localFile.setExecutable(true, false);
                                localFile.setReadable(true, false);
                                localFile.setWritable(true, true);
                                outputStream = new FileOutputStream(localFile);
                                // Copies in 64-byte chunks and posts the running byte count to the
                                // dialog after each chunk.
                                byte[] buf = new byte[64];
                                long length = 0;
                                int read;
                                while ((read = in.read(buf)) != -1) {
                                    outputStream.write(buf, 0, read);
                                    length += read;
                                    final int value = (int) length;

                                    mMainActivity.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressbar.setProgress(value);
                                        }
                                    });

                                }
                            }
                            outputStream.flush();
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            // After the copy, the dialog closes and a VIEW intent with the APK
                            // MIME type and a file Uri asks the system to open the package.
                            mMainActivity.mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressbar.cancel();
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.fromFile(new File(dirPath + "/" + apkName)), "application/vnd.android.package-archive");
                                    mMainActivity.startActivity(intent);

                                }
                            });
                        } catch (Exception e) {
                            // Any network or file failure only closes the dialog, and no file is
                            // opened.
                            e.printStackTrace();
                            mMainActivity.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressbar.cancel();
                                }
                            });
                        } finally {
                            // Runs on both paths: closes the stream if it is still open and shuts
                            // down the client's connections.
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            client.getConnectionManager().shutdown();
                        }
                    }
                }.start();
            }
        });
    }

    //返回OAID

    public static String GetOAID() {
        return mOAID;
    }

    /**
     * Replaces the placeholder; GetDeviceId prefers IMEI and MAC, so this value is used only when
     * both of those are unusable.
     */
    public static void onIdsAvalid(String _oaid) {
        mOAID = _oaid;
    }

    /**
     * 获取所有需要申请的系统危险权限
     */
    public static String[] GetPermissionList() {
        // Stays empty below Android 6.0, so an empty array is returned there.
        List<String> ret = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context mContext = mMainActivity.getApplicationContext();
            PackageManager mPackageManager = mContext.getPackageManager();
            try {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);

                // Only names beginning with "android.permission." are considered.
                for (String name : packageInfo.requestedPermissions) {
                    if (!name.startsWith("android.permission.")) {
                        Log.d(TAG, "不是系统权限：" + name);
                        continue;
                    }
                    PermissionInfo permissionInfo = mPackageManager.getPermissionInfo(name, PackageManager.GET_META_DATA);
                    if (permissionInfo == null) {
                        Log.d(TAG, "没有这个权限PermissionInfo:" + name);
                        continue;
                    }
                    // Kept only when the protection level is exactly dangerous, or dangerous plus
                    // the instant flag; any other flag combination is left out.
                    if (permissionInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS || permissionInfo.protectionLevel == (PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT)) {
                        //允许申请
                        Log.d(TAG, "需要申请的权限:" + name + "  protectionLevel:" + permissionInfo.protectionLevel);
                        ret.add(name);
                    } else {
                        Log.d(TAG, "权限:" + name + "  protectionLevel:" + permissionInfo.protectionLevel);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The catch sits outside the loop: an unknown permission name ends the scan, and
                // the permissions found before it are still returned.
                e.printStackTrace();
            }
        }
        return ret.toArray(new String[ret.size()]);
    }

    public static void ShowIm(String version, String phase, String uid, String uname, String avatar, String uuid, String areid) {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //权限常量
    public static final int PermissionState_Allow = 0;          //允许
    /**
     * These are the values IsAllowPermission returns and SetPermissionState stores; 3 is also the
     * default for a permission with no saved state.
     */
    public static final int PermissionState_CanRequest = 1;     //可以申请
    public static final int PermissionState_Denied = 2;         //拒绝
    public static final int PermissionState_NotRequest = 3;     //没有申请过


///////////////////////////////////////////////华为推送相关

    private static String mHuaweiPushToken = "";

    public static String GetHuaweiPushToken() {
        return mHuaweiPushToken;
    }

    public static void GetHuaweiPushTokenPre() {
    }

    public static void DeleteHuaweiPushToken(String sujectName) {
    }

    /**
     * Writes a debug log under the class tag.
     */
    public static void Log(String log) {
        Log.d(TAG, log);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void BuglySet(String version, String role) {
        // Does nothing until an activity is set; otherwise stores version and role as crash-report
        // user data.
        Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }
        CrashReport.putUserData(mMainActivity.getApplicationContext(), "versionInfo", version);
        CrashReport.putUserData(mMainActivity.getApplicationContext(), "roleInfo", role);
    }

    public static void BuglyUpdate(String key, String val) {
        // An empty key or value is ignored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
            return;
        }

        Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }
        CrashReport.putUserData(mMainActivity.getApplicationContext(), key, val);
    }

    public static void BuglyClear() {
        Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }
        // Keys are copied into a new list first, so removing entries does not change the
        // collection being iterated.
        for (String key : new ArrayList<String>(CrashReport.getAllUserDataKeys(mMainActivity.getApplicationContext()))) {
            CrashReport.removeUserData(mMainActivity.getApplicationContext(), key);
        }
    }

    public static void BuglyTestCrash() {
        Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }
        // Triggers a native crash through the crash SDK to test reporting, which ends the process.
        CrashReport.testNativeCrash();
    }

    public static void BuglyUserIdentifier(final String uid) {
        Log("BuglyUserIdentifier:" + uid);
        Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }

        // An empty uid leaves the crash-report user id unchanged.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        CrashReport.setUserId(mMainActivity.getApplicationContext(), uid);
    }

    public static int[] GetCurrRealScreenSize() {
        // Stays {-1, -1} when no activity is set.
        int[] wh = {-1, -1};
        if (mMainActivity != null) {
            //然后通过一个函数获取到包含虚拟按键的屏幕大小
            DisplayMetrics dm = new DisplayMetrics();
            // From Android 4.2 the real metrics include system bar areas; older versions fall back
            // to the app's display metrics, which can be smaller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mMainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                wh[0] = dm.widthPixels;
                wh[1] = dm.heightPixels;
            } else {
                wh[0] = mMainActivity.getResources().getDisplayMetrics().widthPixels;
                wh[1] = mMainActivity.getResources().getDisplayMetrics().heightPixels;
            }

        }
        Log.d(TAG, "GetCurrRealScreenSize:    " + wh[0] + "x" + wh[1]);
        return wh;
    }

    //返回配置文件的信息
    public static String GetMetaValue(String key) {
        ApplicationInfo appInfo = null;
        try {
            // Reads a string from the manifest meta-data. It returns "" only when the package
            // lookup fails, and null when the key is absent.
            appInfo = mMainActivity.getPackageManager().getApplicationInfo(mMainActivity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            return appInfo.metaData.getString(key);
        }
        return "";
    }

    //实名认证（防沉迷）
    public static void qkVerifyRealName() {
        Log.d(TAG, "verifyRealName:" + GetChannelID());

        final Activity activity = mMainActivity;
        if (activity == null) {
            Log.d(TAG, "verifyRealName: mMainActivity is null");
            return;
        }
        // On the UI thread, asks the channel SDK whether function 105 is supported and calls it if
        // so; both callbacks ignore the result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Extend.getInstance().isFunctionSupported(105)) {
                    Extend.getInstance().callFunctionWithParamsCallBack(mMainActivity, 105, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... objects) {
                        }

                        @Override
                        public void onFailed(Object... objects) {
                        }
                    });
                } else {
                    Log.d(TAG, "渠道不支持防沉迷:");
                }
            }
        });
    }

    /**
     * Both methods delegate to the activity, so they need SetMainActivity to have run.
     */
    public static void RunSDKInit() {
        mMainActivity.RunSDKInit();
    }

    public static void ReSDKInit() {
        mMainActivity.ReSDKInit();
    }


}
