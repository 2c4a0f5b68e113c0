/*
 * Tests Tools' static helpers against the app's build values and Robolectric's device. Covered are
 * version and channel facts, the device-id fallback, audio focus, vibration, the cutout rectangle,
 * Bugly user data and the real-name check. The APK update is run against a local HTTP server that
 * serves a full file and a cut one.
 */
package com.quavotor.croods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ToolsTest extends AppTestCase {

    @Test
    public void appAndDeviceFacts() {
        assertEquals("1.0.4", Tools.GetVersionName());
        assertEquals(157400, Tools.GetVersionCode());
        assertEquals(10004, Tools.GetVersionNameInteger());
        assertEquals(23, Tools.GetTargetSdkVer());
        assertEquals("double", Tools.GetMetaValue("quicksdk_channel_name"));
        assertEquals("double", new Tools().getChannelName());
        assertEquals("en", Tools.GetDeviceLanguage());
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertArrayEquals(new int[] {real.widthPixels, real.heightPixels}, Tools.GetCurrRealScreenSize());
        // The manufacturer test ignores case, so "Oppo" matches "OPPO".
        ShadowBuild.setManufacturer("Oppo");
        assertTrue(Tools.IsManuFacturer("OPPO"));
        assertFalse(Tools.IsManuFacturer("VIVO"));
        assertTrue(Tools.GetIsEumlator());
    }

    @Test
    public void deviceIdFallsBackFromOaidToTheStoredLocalIdsMd5() throws Exception {
        assertEquals("020000000000", Tools.GetWifiMac());
        Tools.onIdsAvalid("a1b2-oaid");
        assertEquals("a1b2-oaid", Tools.GetDeviceId());

        // With this OAID, GetDeviceId uses the lowercase hex MD5 of the UTF-8 id stored in
        // preferences, and a second call gives the same value.
        Tools.onIdsAvalid("00000000-0000-0000-0000-000000000000");
        String id = Tools.GetDeviceId();
        String stored = activity.getSharedPreferences("config_fkysr", 0).getString("key_fkysr_id", "");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(stored.getBytes("UTF-8"));
        // %032x keeps leading zeros that BigInteger drops, so the digest always prints as 32 hex
        // digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), id);
        assertEquals(id, Tools.GetDeviceId());
    }

    @Test
    public void audioFocusIsRequestedAndAbandoned() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(Tools.RequestAudioFocus());
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest().listener);
        assertTrue(Tools.AbandonAudioFocus());
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void vibrates() {
        Tools.PlayVibrate(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * On OPPO with the feature, the fourth entry is 160 below the last. With a last pair of 1080
     * and 1920, the result is {0, 0, 1080, 1760, 1080, 1920}. On other makers the fourth entry is
     * the full 1920.
     */
    @Test
    public void notchTakesTwiceOppoHeightAndNothingElsewhere() {
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        int[] rect = Tools.GetCutoutRect();
        assertArrayEquals(new int[] {0, 0, rect[4], rect[5] - 160, rect[4], rect[5]}, rect);

        ShadowBuild.setManufacturer("Acme");
        assertArrayEquals(new int[] {0, 0, rect[4], rect[5], rect[4], rect[5]}, Tools.GetCutoutRect());
    }

    /**
     * The /cut.apk handler declares 1000 bytes but sends 10. That download fails, its dialog is
     * dismissed and no install starts. The full download is written to the external cache and
     * opened with a VIEW intent for an APK.
     */
    @Test
    public void apkUpdateDownloadsIntoTheCacheAndInstalls() throws Exception {
        byte[] apk = new byte[1000];
        Arrays.fill(apk, (byte) 7);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.createContext("/cut.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk, 0, 10);
            exchange.close();
        });
        server.start();
        try {
            Tools.DownloadAndInstall("new.apk", "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.apk");
            // Yields null until a dialog exists and is no longer showing, which is the form await
            // expects.
            await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
            assertNull(shadowOf(activity).getNextStartedActivity());

            Tools.DownloadAndInstall("new.apk", "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            Intent install = await(() -> shadowOf(activity).getNextStartedActivity());
            File file = new File(activity.getExternalCacheDir(), "new.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("file://" + file.getPath(), install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals("正在下载", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        } finally {
            server.stop(0);
        }
    }

    /**
     * After these calls the user data keys are exactly versionInfo, roleInfo and level. BuglyClear
     * empties them again. The test crash only has to return without failing the test.
     */
    @Test
    public void crashReportData() {
        Tools.RunSDKInit();
        idle();
        Tools.BuglyClear();
        Tools.BuglySet("1.2", "hero");
        Tools.BuglyUpdate("", "lost");
        Tools.BuglyUpdate("level", "5");
        assertEquals(new HashSet<>(Arrays.asList("versionInfo", "roleInfo", "level")), CrashReport.getAllUserDataKeys(activity));
        Tools.BuglyUserIdentifier("u1");
        assertEquals("u1", CrashReport.getUserId());
        Tools.BuglyClear();
        assertTrue(CrashReport.getAllUserDataKeys(activity).isEmpty());
        Tools.BuglyTestCrash();
    }

    /**
     * Passes when no "---croods" log begins with the message the check logs for a channel without
     * support.
     */
    @Test
    public void realNameCheckReachesTheChannel() {
        Tools.qkVerifyRealName();
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("---croods")) {
            assertFalse(item.msg.startsWith("渠道不支持防沉迷"));
        }
    }
}
