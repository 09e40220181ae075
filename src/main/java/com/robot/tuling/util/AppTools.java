/*
 * Reads one application meta-data value from the manifest as a string.
 */
package com.robot.tuling.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppTools {

    /**
     * 读取 application 的 meta-data，以字符串返回，没有时返回 null
     */
    public static String getApplicationMetaData(String key, Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any type is converted with String.valueOf, so an integer 2 gives "2". A missing key,
            // a missing bundle or a failed lookup returns null.
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
