/*
 * Static lookup of the calling app's package name through PackageManager, returning an empty
 * string whenever the lookup fails or yields nothing.
 */
package com.robot.tuling.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DeviceUtil {

	public static String getAppPackageName(Context context) {

		String packageName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS
			);
			if (pinfo == null) {
				packageName = "";
			} else {
				packageName = pinfo.packageName;
			}
		} catch (Exception e) {

		}

		return packageName;
	}
}
