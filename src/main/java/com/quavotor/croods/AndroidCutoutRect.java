/*
 * Computes a safe drawing rectangle that keeps clear of a screen notch, using vendor-specific
 * probes for Huawei, Vivo, Xiaomi/MIUI and OPPO devices. GetRectArea stores the given activity in
 * the shared static field and picks one vendor probe by manufacturer. It takes the notch height
 * from index 1 of that probe's result, doubles it and subtracts it from the full display size on
 * the side chosen by the current rotation. Every other method reads the static activity, so
 * GetRectArea or SetMainActivity must run before any of them is called directly. Devices matching
 * no vendor, or whose probe fails, get a zero inset.
 */
package com.quavotor.croods;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AndroidCutoutRect
{
    private static final String TAG = "--------screenRectArea";

    /**
     * Shared by every method below; it is null until SetMainActivity or GetRectArea assigns it,
     * and any call before that throws a NullPointerException at getApplicationContext.
     */
    private static Activity mMainActivity = null;
    public static void SetMainActivity(Activity activity) { mMainActivity = activity; }

    //----------------------------------------------------------------
    public static int[] GetRectArea(Activity aMainActivity)
    {
        mMainActivity = aMainActivity;
        GetTargetSdkVer();

        // Starts as a zero inset, so an unmatched manufacturer, or a vendor whose cutout check
        // returns false, leaves the full screen as the safe area.
        int[] notchSize = { 0, 0 };
        // Huawei is measured without a separate cutout check because RectSize_HuaWei runs its own;
        // the other vendors are only measured when their isCutout method returns true, and the
        // first matching branch wins.
        if (Tools.IsManuFacturer(Tools.ROM_HUAWEI))
        {
            notchSize = RectSize_HuaWei();
        }
        else if (Tools.IsManuFacturer(Tools.ROM_VIVO) && isCutout_VIVO())
        {
            notchSize = RectSize_VIVO();
        }
        else if ( (Tools.IsManuFacturer(Tools.ROM_MIUI) || Tools.IsManuFacturer(Tools.ROM_MIUI2)) && isCutout_MIUI() )
        {
            notchSize = RectSize_MIUI();
        }
        else if (Tools.IsManuFacturer(Tools.ROM_OPPO) && isCutout_OPPO())
        {
            notchSize = RectSize_OPPO();
        }

       int[] screenArea = GetFullScreenRect();

        int ang = GetScreenRotation();
        // Only index 1 is used from here on; doubling it means a notch height of 80 removes 160
        // pixels from the affected dimension.
        notchSize[1] *= 2;

        int[] safeRect = new int[6];
        if (ang == Surface.ROTATION_0)
        {
            // Example at rotation 0 on a 1080x2340 display with a notch height of 80: the doubled
            // inset is 160, giving {0, 0, 1080, 2180, 1080, 2340} once the last two slots are
            // filled.
            safeRect = new int[] { 0, 0, screenArea[2], screenArea[3] - notchSize[1], 0, 0 };
        }
        else if(ang == Surface.ROTATION_90)
        {
            // At 90 degrees the inset moves to the x axis, and both the left offset and the width
            // reduction use the doubled height, e.g. {160, 0, 2180, 1080, ...} for a 2340x1080
            // display.
            safeRect = new int[] { notchSize[1], 0, screenArea[2] - notchSize[1], screenArea[3], 0, 0 };
        }
        else if (ang == Surface.ROTATION_180)
        {
            // At 180 degrees the y offset is set as well as the height reduction.
            safeRect = new int[] { 0, notchSize[1], screenArea[2], screenArea[3] - notchSize[1], 0, 0 };
        }
        else // Surface.ROTATION_270
        {
            // Any value other than 0, 90 and 180 lands here; it only narrows the width and keeps x
            // at 0.
            safeRect = new int[] { 0, 0, screenArea[2] - notchSize[1], screenArea[3], 0, 0 };
        }

        // Slots 4 and 5 always carry the full display width and height, so the caller gets both
        // the safe area and the whole screen in one array.
        safeRect[4] = screenArea[2];
        safeRect[5] = screenArea[3];

        return safeRect;
    }

    //------------------------------------------------------------------------------------------
    public static final boolean[] NoTouchPos = { true, false, false, false };

    /**
     * Returns the app's targetSdkVersion from its own package info, or 0 if the package lookup
     * fails.
     */
    public static int GetTargetSdkVer() {
        Context ctx = mMainActivity.getApplicationContext();
        
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.applicationInfo.targetSdkVersion;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

        /**
         * Returns {width, height} in pixels of the default display, as reported by getMetrics.
         */
        public static int[] GetScreenWH()
        {
            WindowManager wm  = (WindowManager)mMainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm  = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            return new int[] { dm.widthPixels, dm.heightPixels };
        }

        /**
         * Same measurement as GetScreenWH, but laid out as a rectangle {0, 0, width, height}, so
         * index 1 is always 0 and indexes 2 and 3 hold the size.
         */
        public static int[] GetFullScreenRect()
        {
            WindowManager wm  = (WindowManager)mMainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm  = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            return new int[] { 0, 0, dm.widthPixels, dm.heightPixels };
        }

        /**
         * Returns one of the Surface.ROTATION_* constants for the default display; GetRectArea and
         * RectSize_VIVO branch on it.
         */
        public static int GetScreenRotation()
        {
            WindowManager wm = (WindowManager)mMainActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            return wm.getDefaultDisplay().getRotation();
        }

        /**
         * Works in two steps on the HwNotchSizeUtil class, loaded by name through reflection:
         * first hasNotchInScreen, then getNotchSize. Any reflection failure is only logged.
         */
        static int[] RectSize_HuaWei()
        {
            Context ctx = mMainActivity.getApplicationContext();

            boolean isNotch = false;
            try
            {
                ClassLoader cl = ctx.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                isNotch = (Boolean)HwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(HwNotchSizeUtil); //获取刘海屏是否存在
            }
            catch (ClassNotFoundException e) {
                Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
            }catch (NoSuchMethodException e) {
                Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
            }catch (Exception e) {
                Log.e(TAG, "hasNotchInScreen Exception");
            }

            // Without a detected notch it returns the four-element full-screen rectangle; its
            // index 1 is 0, so GetRectArea applies no inset.
            if(isNotch == false)
                return GetFullScreenRect();

            int[] ret = { 0, 0 };
            try
            {
                ClassLoader cl = ctx.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                int[] notchSize = (int[])HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);//获取刘海尺寸：width、height，width 表示刘海的宽度，height 表示刘海的高度
                // Index 0 gets the screen height, while index 1 carries the notch height from
                // getNotchSize, the only value GetRectArea reads.
                ret = new int[] { GetScreenWH()[1], notchSize[1] };
            }
            catch (ClassNotFoundException e) {
                Log.e(TAG, "getNotchSize ClassNotFoundException");
            }catch (NoSuchMethodException e) {
                Log.e(TAG, "getNotchSize NoSuchMethodException");
            }catch (Exception e) {
                Log.e(TAG, "getNotchSize Exception");
            }

            // If getNotchSize fails, ret stays {0, 0} and no inset is applied.
            return ret;
        }

        /**
         * Feature flags passed to FtFeature.isFeatureSupport; a device reporting either one is
         * treated as having a cutout.
         */
        public final static int ROUNDED_IN_SCREEN_VIVO_MARK = 0x00000008;
        public final static int NOTCH_IN_SCREEN_VIVO_MARK = 0x00000020;
        /**
         * Probes android.util.FtFeature by reflection, checking the notch flag first and the
         * rounded-corner flag only if the first returns false; any failure leaves the result
         * false.
         */
        static boolean isCutout_VIVO()
        {
            Context ctx = mMainActivity.getApplicationContext();

            boolean isNotch = false;
            try
            {
                ClassLoader cl = ctx.getClassLoader();
                Class FtFeature = cl.loadClass("android.util.FtFeature");
                Method FtFeature_isFeatureSupportMethod = FtFeature.getMethod("isFeatureSupport", int.class);
                isNotch = (Boolean)FtFeature_isFeatureSupportMethod.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO_MARK);

                if(isNotch == false)
                {
                    isNotch = (Boolean)FtFeature_isFeatureSupportMethod.invoke(FtFeature, ROUNDED_IN_SCREEN_VIVO_MARK);
                }
            }
            catch (ClassNotFoundException e) {
                Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
            }catch (NoSuchMethodException e) {
                Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
            }catch (Exception e) {
                Log.e(TAG, "hasNotchInScreen Exception");
            }finally {
                Log.e(TAG, "RectSize_VIVO: boolean:"+isNotch);
            }

            return isNotch;
        }
        /**
         * Uses the system status_bar_height dimension as the notch height at index 1 and the
         * display width at index 0; all four rotation branches return the same pair.
         */
        static int[] RectSize_VIVO()
        {
            // isCutout_VIVO is checked again here, so the reflection probe and its log line run
            // twice per GetRectArea call.
            if(isCutout_VIVO() == false)
                return GetScreenWH();


            Resources res = mMainActivity.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = res.getDimensionPixelSize(resourceId);

            int[] screenRect = GetFullScreenRect();

            int ang = GetScreenRotation();
            if(ang == Surface.ROTATION_0)
            {
                return new int[] { screenRect[2], statusBarHeight };
            }
            else if(ang == Surface.ROTATION_90)
            {
                return new int[] { screenRect[2], statusBarHeight };
            }
            else if(ang == Surface.ROTATION_180)
            {
                return new int[] { screenRect[2], statusBarHeight };
            }
            else // Surface.ROTATION_270
            {
                return new int[] { screenRect[2], statusBarHeight };
            }
        }

        /**
         * Reads the OPPO heteromorphism system feature from the package manager, with no
         * reflection; devices that do not declare it get false.
         */
        static boolean isCutout_OPPO()
        {
            Context ctx = mMainActivity.getApplicationContext();
            return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        static int[] RectSize_OPPO()
        {
            if(isCutout_OPPO() == false)
                return GetScreenWH();

            // OPPO gets a fixed notch height of 80 at index 1, which GetRectArea doubles to 160.
            return new int[] { GetScreenWH()[1], 80 };
        }

        /**
         * Checks the ro.miui.notch system property through the hidden SystemProperties.getInt,
         * defaulting to 0. A value of 1 means a notch; otherwise a positive notch_height dimension
         * also counts, and any exception returns false.
         */
        static boolean isCutout_MIUI()
        {
            Context ctx = mMainActivity.getApplicationContext();
            try {
                // 通过反射拿到Android的隐藏API
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
                Integer result = (Integer) getInt.invoke(systemProperties, "ro.miui.notch", 0);
                if (result.equals(1)) {
                    // 是刘海屏手机
                    return true;
                } else {
                    int resourceId = ctx.getResources().getIdentifier("notch_height", "dimen", "android");
                    if (resourceId > 0) {
                        int height = ctx.getResources().getDimensionPixelSize(resourceId);
                        if(height > 0)
                            return true;
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
        /**
         * Index 1 is the notch_height dimension when that resource exists, else a fixed 90, which
         * GetRectArea doubles to 180; index 0 comes from screenRect[1] of the full-screen rectangle.
         */
        static int[] RectSize_MIUI()
        {
            Context ctx = mMainActivity.getApplicationContext();

            int resourceId = ctx.getResources().getIdentifier("notch_height", "dimen", "android");
            int[] screenRect = GetFullScreenRect();
            try{
                if (resourceId > 0) {
                    return new int[]{screenRect[1], ctx.getResources().getDimensionPixelSize(resourceId)};
                }
                else{
                    return new int[]{screenRect[1], 90 };
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return new int[] { 0, 0 };
        }
}
