/*
 * Works out which runtime permissions to ask for and hands them to a CroodsPermissionFragment, or
 * runs the callback at once when nothing needs asking. Given an explicit list, it uses that list
 * minus GET_ACCOUNTS and duplicates. Given null, it scans the manifest's requested permissions for
 * dangerous ones not yet granted. Only one fragment is added at a time, found again by its fixed
 * tag.
 */
package com.quavotor.croods;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class PermissionMgr {

	public void requestUserPermission(Activity activity, Runnable runnable, String[] permssions) {
		// Without an activity nothing can be asked, so the callback runs straight away.
		if( activity == null ) {
			if( runnable != null )
				runnable.run();
			return;
		}

		PackageManager packMgr = activity.getPackageManager();
		PackageInfo info = null;
		ArrayList<String> permissions = new ArrayList<String>();

		try {
			info = packMgr.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS);

			if (info.requestedPermissions == null)
				info.requestedPermissions = new String[0];

			// An explicit list is used without checking grants or protection level; only
			// GET_ACCOUNTS and repeats are dropped.
			if( permssions != null ) {
				for (String single : permssions) {
					if (Manifest.permission.GET_ACCOUNTS.equals(single) )
						continue;

					if (!permissions.contains(single))
						permissions.add(single);
				}
			} else {
				for (String perm : info.requestedPermissions) {
					try {
						PermissionInfo permInfo = packMgr.getPermissionInfo(perm, PackageManager.GET_META_DATA);
						// Only dangerous permissions need a runtime request, so all other
						// protection levels are left out.
						if ((permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
							// Check if the app would already get the permission
							if (activity.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED)
								continue;

							if (Manifest.permission.GET_ACCOUNTS.equals(perm))
								continue;

							permissions.add(perm);
						}
					} catch (PackageManager.NameNotFoundException e) {
						Log.w("---permission", "requestUserPermission: Failed to get permission info for " + perm + ", manifest likely missing custom permission declaration");
						Log.w("---permission", "requestUserPermission: Permission " + perm + " ignored");
						continue;
					}
				}
			}

			// Nothing is left to ask, so the callback runs here and no fragment is added.
			if (permissions.isEmpty()) {
				if (runnable != null)
					runnable.run();
				return;
			}
		} catch( Exception ex ) {
			Log.e("---permission", "requestUserPermission: Unable to query for permission: " + ex.getMessage());
		}

		FragmentManager manager = activity.getFragmentManager();

		Fragment frag = manager.findFragmentByTag(String.valueOf(CroodsPermissionFragment.UNITY_PERMISSION_REQUEST_CODE));
		// If a fragment with this tag already exists, this call adds nothing and this runnable is
		// not stored.
		if( frag == null ) {
			frag = new CroodsPermissionFragment();

			Bundle args = new Bundle();
			args.putStringArrayList( CroodsPermissionFragment.PERMISSION_NAMES, permissions);

			frag.setArguments(args);
			((CroodsPermissionFragment) frag).SetCallback(runnable);

			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(0, frag, String.valueOf(CroodsPermissionFragment.UNITY_PERMISSION_REQUEST_CODE));
			transaction.commitAllowingStateLoss();
		}
	}
}
