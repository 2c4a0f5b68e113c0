/*
 * Base for the app tests. Before each test it resets static state, captures standard output and
 * starts MainActivity through its lifecycle, with permissions declared as in Launch. Subclasses
 * then read the UnitySendMessage lines from captured output, drive the main looper and answer
 * permission dialogs.
 */
package com.quavotor.croods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as Android does and reads what the Java side sends to Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MainActivity activity;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void launch() throws Exception {
        // These static values outlive a test in the same process, so they are reset so that no
        // test sees another's.
        MainActivity.ApplicationListenerName = "";
        Tools.onIdsAvalid("0");
        stdout = System.out;
        // Output is captured before the activity starts, so lines printed during start-up are read
        // too. Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.declarePermissions(activity);
    }

    @After
    public void restoreOut() {
        // Puts the real stdout back even when the test fails.
        System.setOut(stdout);
    }

    /** The UnitySendMessage lines printed so far, one a line. */
    protected String unity() {
        StringBuilder lines = new StringBuilder();
        for (String line : out.toString(StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until what is asked for is there, while other threads work. */
    protected static <T> T await(Supplier<T> what) throws InterruptedException {
        // Gives up after 1000 tries with 10 ms sleeps, at least 10 s in all.
        for (int i = 0; i < 1000; i++) {
            idle();
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Answers the pending permission dialog as the system does, one result a name. */
    protected ShadowActivity.IntentForResult answerPermissions(int... results) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // With no results, both arrays are empty. PermissionTest treats that as an interrupted
        // request.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Runs the result handling the activity posts to the main looper before the caller
        // asserts.
        idle();
        return request;
    }
}
