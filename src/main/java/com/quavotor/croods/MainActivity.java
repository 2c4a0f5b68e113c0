/*
 * Runs the main Unity activity, wiring in QuickSDK, Bugly crash reporting and iFlytek speech
 * services and relaying messages to a named Unity object. RunSDKInit performs the SDK start-up on
 * the UI thread, while ReSDKInit repeats only the QuickSDK init after a pause. Permission results
 * for request code 500 are recorded through Tools. Messages sent before setInitApplicationListener
 * supplies the Unity object name are cached and flushed once it arrives.
 */
package com.quavotor.croods;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.notifier.ExitNotifier;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends NewSDKUnityMainPlayerActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to Tools right after the base onCreate, before the exit notifier is
        // set.
        Tools.SetMainActivity(this);
        setExitNotifier(); // 设置在游戏内调用SDK的退出来展示退出框性）
    }
    // 保存 unity Layer Name 的值
    public static String ApplicationListenerName = "";
    /**
     * Pending messages keyed by method name, holding one argument per method until the listener
     * name is set.
     */
    private HashMap<String, String> mAppListener = new HashMap<String, String>();
    /*------------------------------产品信息begin---------------------------------------------*/
    public static  String ProductKey = "YOUR_PRODUCT_KEY";
    public static String ProductCode = "YOUR_PRODUCT_CODE";

    private static final String TAG = "-----croods";
    public static final String TAG_PERMISSION_RESULT = "PERMISSION_RESULT";
    public static final int CODE_REQUEST_PERMISSION = 500;//申请权限码

    protected void onStart()
    {
        super.onStart();
    }

    protected void onRestart()
    {
        super.onRestart();
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onStop()
    {
        super.onStop();
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setExitNotifier() {
        // On a successful SDK exit the activity finishes and the process ends with System.exit(0);
        // a failed or cancelled exit does nothing.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                finish();
                System.exit(0);
            }

            @Override
            public void onFailed(String arg0, String arg1) {
                // 退出游戏出错，或者关闭退出框
            }
        });
    }

    /*-----------------------------------------SDK init-------------------------------------------------------------------*/
    /**
     * 获取产品 code
     */
    public String getProductCode() {
        return ProductCode;
    }

    public String getProductKey() {
        return ProductKey;
    }

    public void RunSDKInit()
    {
        // Product code and key are read before posting, so the runnable captures them as final
        // values.
        final String code = getProductCode();
        final String key = getProductKey();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //coldstart bugly
                CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
                strategy.setDeviceID(Tools.GetDeviceId());

                String buglyID = BuildConfig.Bugly_ID;
                // Crash reporting is initialised only when a Bugly id is configured; otherwise the
                // step is skipped and logged.
                if(!TextUtils.isEmpty(buglyID)) {
                    CrashReport.initCrashReport(getApplicationContext(), buglyID, BuildConfig.DEBUG, strategy);
                }
                else
                {
                    Log.d(TAG,"没有初始化bugly");
                }

                Log.d(TAG, "onCreate: Bugly 初始化");
                Tools.BuglySet("0.0.0", "none");

                String channelPTID =  getChannelName();
                int type = getChannelType();
                // The channel tag is the type, an underscore and a name: type 0 gives 0_Croods,
                // while type 7 with channel name abc gives 7_abc.
                String CR_ChannelName = type + "_" + (type == 0 ? "Croods" : channelPTID);
                Tools.Log("MainActivity init getChannelType:" + CR_ChannelName);
                CrashReport.setAppChannel(getApplicationContext(), CR_ChannelName); //bugly

                //dismiss extra log output
                //sdk init
                SpeechUtility.createUtility(MainActivity.this, "appid=" + "YOUR_IFLYTEK_APP_ID");
                // CreateIat runs only after the speech utility has been created with the app id.
                iFlySDK.CreateIat(MainActivity.this);
                Setting.setShowLog(false);
                Setting.setLocationEnable(false);
                // QuickSDK init uses the product code and key captured before the runnable was
                // posted.
                Sdk.getInstance().init(MainActivity.this, code, key);

                Tools.GetHuaweiPushTokenPre();
            }
        });
    }

    public void ReSDKInit()
    {
        final String code = getProductCode();
        final String key = getProductKey();
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Runs on the UI thread 2000 ms later, repeating only the QuickSDK init.
                Sdk.getInstance().init(MainActivity.this, code, key);
            }
        }, 2000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(TAG, "权限请求返回:" +requestCode );
        if(permissions == null)
            return;

        if(requestCode == CODE_REQUEST_PERMISSION)
        {
            for (int i = 0; i < permissions.length; i++) {
                String s = permissions[i];

                // grantResults is indexed with the same i as permissions, so it must be at least
                // as long. A denied entry is stored as Denied and anything else as Allow.
                if(grantResults != null && grantResults.length > 0) {
                    Log.d(TAG, s + ":" + grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) { //无权限
                        Tools.SetPermissionState(getApplicationContext(), s, Tools.PermissionState_Denied);
                    }
                    else {
                        Tools.SetPermissionState(getApplicationContext(), s, Tools.PermissionState_Allow);
                    }
                }
            }
        }

    }

    private void setInitApplicationListener(String obj)
    {
        // The name is set first so the flushed calls below go straight to Unity instead of back
        // into the cache.
        ApplicationListenerName = obj;
        // 发送初始化前缓存的消息
        for(Map.Entry<String, String> it : mAppListener.entrySet()){
            callFuncApplicationListener(it.getKey(), it.getValue());
        }
        // Flush order follows HashMap iteration, not the order in which the messages arrived.
        mAppListener.clear();
    }

    public void callFuncApplicationListener(String methodName, String what)
    {
        if(TextUtils.isEmpty(ApplicationListenerName))
        {
            // Only the first argument per method name is kept while waiting; later calls with the
            // same name are dropped.
            if(!mAppListener.containsKey(methodName)) {
                mAppListener.put(methodName, what);
            }
            Log.d(TAG, "callFuncApplicationListener: no init"+ methodName + "  " + what);
            return;
        }
        Log.d(TAG, "callFuncApplicationListener: "+ methodName + "  " + what);
        // Calls methodName on the GameObject named ApplicationListenerName, with what as the
        // argument.
        UnityPlayer.UnitySendMessage(ApplicationListenerName, methodName, what);
    }


}
