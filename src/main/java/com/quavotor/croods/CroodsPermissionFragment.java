/*
 * Runs as a headless fragment that asks for the runtime permissions listed in its arguments, warns
 * with a toast if phone-state or storage access is denied, then removes itself and runs an
 * optional callback once. The caller must put a string list under PERMISSION_NAMES into the
 * arguments before the fragment is created, and should call SetCallback before the result arrives.
 */
package com.quavotor.croods;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class CroodsPermissionFragment extends Fragment
{
    public final static String PERMISSION_NAMES = "PermissionNames";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments and the list under PERMISSION_NAMES must both be non-null here, or creation
        // throws.
        ArrayList<String> informationList = args.getStringArrayList(PERMISSION_NAMES);
        String[] information = informationList.toArray(new String[0]);
        // Runtime permission requests exist only from API 23, so on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(information, UNITY_PERMISSION_REQUEST_CODE);

    }
    public final static int UNITY_PERMISSION_REQUEST_CODE = 96489;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode != UNITY_PERMISSION_REQUEST_CODE) //请求码是不是一样
            return;

        // An empty permissions array means the request was interrupted, so the same list is
        // requested again without removing the fragment or running the callback.
        if(permissions.length == 0)// 请求被中断，重新申请
        {
            Bundle args = getArguments();
            ArrayList<String> informationList = args.getStringArrayList(PERMISSION_NAMES);
            String[] information = informationList.toArray(new String[0]);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(information, UNITY_PERMISSION_REQUEST_CODE);
            return;
        }
        else
        {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                // Only the two permissions below trigger the warning.
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) { //无权限
                    if(Manifest.permission.READ_PHONE_STATE.equals(permissions[i])
                            || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])){
                        Toast.makeText(getActivity().getApplicationContext(), "当前缺少必要权限，会使游戏运行异常",Toast.LENGTH_LONG).show();
                    }
                }
            }

            //Unity Permission
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            // The callback is cleared after use, so a repeated result cannot run it twice.
            if(mCallback != null) {
                mCallback.run();
                mCallback = null;
            }

        }
    }

    private Runnable mCallback;

    public void SetCallback(Runnable cb)
    {
        mCallback = cb;
    }
}
