/*
 * Tests the two permission paths. Tools.RequestPermission records what the user refused and does
 * not ask again. PermissionMgr adds a fragment that asks for the permissions still missing, warns
 * with a toast on refusal, runs the callback and removes itself. Requests are answered through
 * AppTestCase as the system dialog would.
 */
package com.quavotor.croods;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PermissionTest extends AppTestCase {

    /**
     * RECORD_AUDIO starts as not requested. After it is refused it reads Denied, and a second
     * request for it starts no new dialog. The granted READ_PHONE_STATE reads Allow.
     */
    @Test
    public void refusedPermissionIsRecordedAndNotAskedAgain() {
        assertEquals(Tools.PermissionState_NotRequest, Tools.IsAllowPermission(RECORD_AUDIO));
        assertFalse(Tools.SelfPermissionGranted(RECORD_AUDIO));
        Tools.RequestPermission("[\"" + RECORD_AUDIO + "\",\"" + READ_PHONE_STATE + "\"]");
        // The result codes alone grant nothing in Robolectric's package manager, so the granted
        // permission is also granted in the shadow app.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        ShadowActivity.IntentForResult asked = answerPermissions(PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(MainActivity.CODE_REQUEST_PERMISSION, asked.requestCode);
        assertArrayEquals(new String[] {RECORD_AUDIO, READ_PHONE_STATE}, asked.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));

        assertEquals(Tools.PermissionState_Denied, Tools.IsAllowPermission(RECORD_AUDIO));
        assertEquals(Tools.PermissionState_Allow, Tools.IsAllowPermission(READ_PHONE_STATE));
        assertTrue(Tools.SelfPermissionGranted(READ_PHONE_STATE));
        Tools.RequestPermission("[\"" + RECORD_AUDIO + "\"]");
        assertFalse(Tools.MicEnabled());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The same three names that declarePermissions marks dangerous, in this order.
        assertArrayEquals(new String[] {READ_PHONE_STATE, RECORD_AUDIO, READ_EXTERNAL_STORAGE}, Tools.GetPermissionList());
    }

    /**
     * Duplicates are merged and GET_ACCOUNTS is not asked for, so the request holds
     * READ_PHONE_STATE once. An interrupted answer keeps the fragment and skips the callback, and
     * the fragment asks again. A denial then shows the toast, removes the fragment and runs the
     * callback once.
     */
    @Test
    public void fragmentAsksOnceWarnsOnRefusalAndRemovesItself() {
        int[] ran = {0};
        new PermissionMgr().requestUserPermission(activity, () -> ran[0]++, new String[] {READ_PHONE_STATE, GET_ACCOUNTS, READ_PHONE_STATE});
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("96489"));
        ShadowActivity.IntentForResult interrupted = answerPermissions();
        assertEquals(CroodsPermissionFragment.UNITY_PERMISSION_REQUEST_CODE, interrupted.requestCode);
        assertArrayEquals(new String[] {READ_PHONE_STATE}, interrupted.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertEquals(0, ran[0]);

        answerPermissions(PERMISSION_DENIED);
        assertEquals("当前缺少必要权限，会使游戏运行异常", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("96489"));
        assertEquals(1, ran[0]);

        // With no list, the fragment asks for the three names of GetPermissionList. A null
        // callback is allowed.
        new PermissionMgr().requestUserPermission(activity, null, null);
        idle();
        assertArrayEquals(new String[] {READ_PHONE_STATE, RECORD_AUDIO, READ_EXTERNAL_STORAGE},
                answerPermissions().intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    /**
     * With nothing to ask, the callback runs within the call, with no looper idle, and no fragment
     * is added.
     */
    @Test
    public void fragmentWithNothingToAskRunsTheCallbackAtOnce() {
        int[] ran = {0};
        new PermissionMgr().requestUserPermission(activity, () -> ran[0]++, new String[] {GET_ACCOUNTS});
        assertEquals(1, ran[0]);
        assertNull(activity.getFragmentManager().findFragmentByTag("96489"));
    }
}
