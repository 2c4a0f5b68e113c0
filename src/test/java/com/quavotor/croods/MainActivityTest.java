/*
 * Tests MainActivity with Tools and the SDK wrappers. It checks start-up wiring, the Bugly tags
 * set by SDK start-up, the delayed re-init, and message queuing until the Unity object name is
 * set. It also checks that the SDK's exit finishes the activity and calls System.exit(0), caught
 * here by a security manager.
 */
package com.quavotor.croods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quicksdk.Sdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launchStartsGameApplicationAndHandsTheActivityOn() {
        assertTrue(activity.getApplication() instanceof GameApplication);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("com.quavotor.croods", Tools.GetBundleName());
    }

    /**
     * The channel tag joins a number and the channel name. GetDeviceId must match Bugly's device
     * id.
     */
    @Test
    public void sdkStartUpTagsBuglyWithTheChannelAndDeviceId() {
        Tools.RunSDKInit();
        idle();
        assertEquals("7_double", CrashReport.getAppChannel());
        assertEquals("0.0.0", CrashReport.getUserData(activity, "versionInfo"));
        assertEquals(Tools.GetDeviceId(), CrashReport.getDeviceID(activity));

        // ReSDKInit logs nothing at once but adds one QuickSDK log within 2 s of looper time, so
        // its work is posted with a delay.
        int inits = ShadowLog.getLogsForTag("QuickSDK").size();
        Tools.ReSDKInit();
        assertEquals(inits, ShadowLog.getLogsForTag("QuickSDK").size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(inits + 1, ShadowLog.getLogsForTag("QuickSDK").size());
    }

    /**
     * Before the object name is set, messages are held, one per method name. The second OnLogin is
     * dropped and the first is kept. Setting the name flushes the held two, and later messages are
     * sent straight away.
     */
    @Test
    public void messagesWaitForTheUnityObjectThenGoStraightOn() throws Exception {
        activity.callFuncApplicationListener("OnLogin", "first");
        activity.callFuncApplicationListener("OnLogin", "second");
        activity.callFuncApplicationListener("OnPay", "paid");
        assertEquals("", unity());

        // setInitApplicationListener is private, so it is reached by reflection, as Launch's call
        // does.
        Method name = MainActivity.class.getDeclaredMethod("setInitApplicationListener", String.class);
        name.setAccessible(true);
        name.invoke(activity, "App");
        String flushed = unity();
        assertEquals(2, flushed.split("\n").length);
        assertTrue(flushed.contains("UnitySendMessage App.OnLogin first\n"));
        assertTrue(flushed.contains("UnitySendMessage App.OnPay paid\n"));

        activity.callFuncApplicationListener("OnLogin", "third");
        assertEquals(flushed + "UnitySendMessage App.OnLogin third\n", unity());
    }

    @Test
    public void sdkExitFinishesTheActivityAndEndsTheProcess() {
        // The security manager turns the exit into an exception, so the test keeps running and can
        // check the status.
        System.setSecurityManager(new ExitCatcher());
        try {
            Sdk.getInstance().exit(activity);
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity finishes before the process exit is requested.
        assertTrue(activity.isFinishing());
    }

    /** Turns System.exit into an exception; left as it is by Robolectric, which checks permissions itself. */
    @DoNotInstrument
    static class ExitCatcher extends SecurityManager {
        /**
         * Allows every other check, so only exit throws.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }
}
