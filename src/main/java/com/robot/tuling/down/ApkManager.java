/*
 * Hands downloaded APK files to the system installer and builds package-status JSON for follow-up
 * notifications. installApk stores the app name in a shared static field before launching the
 * installer. The install, uninstall and delete notifications read that field back, so installApk
 * must run before them. On Android N and later the file is shared through a FileProvider whose
 * authority comes from the current process name. On O and later, a missing unknown-source install
 * permission sends the user to settings instead. Other helpers list user-installed packages, parse
 * package names from broadcast intents, and hold three setting flags loaded from JSON.
 */
package com.robot.tuling.down;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.robot.tuling.ui.MainActivity;
import com.robot.tuling.util.StorePath;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 主要用于安装apk及相关的包状态通知
 */
public class ApkManager {
    /**
     * Set by installApk and read by the install, uninstall and delete notifications; it starts
     * empty, so those see "" if no install was requested.
     */
    private static String pkNameListened = "";
    public static String set_wifi_close = "0";
    public static String set_message_close = "0";
    public static String set_installdelete_close = "0";

    public static void setListenedPkName(String pkName){
        pkNameListened = pkName;
    }
    public static String getListenedPkName(){
        return pkNameListened;
    }

    /**
     * Matches this pid against the running processes to find the current process name; it returns
     * "" when nothing matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }

    /**
     * The app name is stored as the listened package first, so it is kept even when the permission
     * check below returns early.
     */
    public static void installApk(Context context, final String file, String appname){

        setListenedPkName(appname);

        final File apkFile = new File(file);
        if(apkFile == null){
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    // Without the permission, the install is dropped rather than queued: the user
                    // is sent to the unknown-sources screen, and installApk must be called again
                    // afterwards.
                    if (!hasInstallPermission) {
                        Toast.makeText(context, "需要开启安装未知应用权限", Toast.LENGTH_SHORT).show();
                        startInstallPermissionSettingActivity(context);
                        return;
                    }
                }

                // From N onward, files go to other apps as content URIs. A process named a.b gives
                // the authority a.b.fileprovider, which must match a declared FileProvider.
                data = FileProvider.getUriForFile(context, getAppProcessName(context)+".fileprovider",apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Deletes name plus ".apk" inside the download directory, then posts the delete notification.
     * For example, /x/dl/ and game give /x/dl/game.apk, so the directory must end with a
     * separator. The intent must carry a component, because it is dereferenced without a check.
     */
    public static void  deleteApk(Context context, Intent intent, String name){

        ComponentName componentName = intent.getComponent();
        String packageName = componentName.getPackageName();

        final String mFilePath = StorePath.getDownloadPath(context);
        String path = mFilePath + name+".apk";
        StorePath.deleteFile(context,path);
        ntfDeleteDownloadPackage(context,intent);
    }


    /**
     * After building the install notification, brings MainActivity to the front. CLEAR_TOP closes
     * any activities above an existing MainActivity instance, and NEW_TASK allows the call from a
     * non-Activity context.
     */
    public static void ntfInstallPackage(Context context, Intent intent){


        final String pkName = getListenedPkName();

        JSONObject installOne = new JSONObject();
        try {
            installOne.put("package",pkName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent openintent = new Intent(context, MainActivity.class);
        openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(openintent);
    }

    public static void ntfUnInstallPackage(Context context, Intent intent){


        String pkName = getListenedPkName();
        JSONObject unInstallOne = new JSONObject();
        try {
            unInstallOne.put("package",pkName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void ntfDeleteDownloadPackage(Context context, Intent intent){

        String pkName = getListenedPkName();

        JSONObject deleteOne = new JSONObject();
        try {
            deleteOne.put("package",pkName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void ntfDownloadPackage(Context context, String name){

        JSONObject downloadOne = new JSONObject();
        try {
            downloadOne.put("package",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void ntfCheckOneAppDownload(Context context, String name, boolean download){

        JSONObject obj = new JSONObject();
        try {
            obj.put("package",name);
            obj.put("download",download);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void ntfCheckOneAppInstall(Context context, String name, boolean install){

        JSONObject obj = new JSONObject();
        try {
            obj.put("package",name);
            obj.put("install",install);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gathers each package whose FLAG_SYSTEM bit is clear into one object keyed by package name,
     * such as {"com.a":{"versionCode":3,"versionName":"1.2"}}. A JSONException is printed and the
     * loop continues.
     */
    public static void getPackages(Context context){

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        JSONObject json = new JSONObject();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                JSONObject jsonone = new JSONObject();
                try {
                    jsonone.put("versionCode",packageInfo.versionCode);
                    jsonone.put("versionName",packageInfo.versionName);
                    json.put(packageInfo.packageName,jsonone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * optString gives "" for a missing key, so an absent setting replaces its "0" default with "".
     */
    public static void setSettingInfo(final JSONObject prms){
        set_wifi_close = prms.optString("set_wifi_close");
        set_message_close = prms.optString("set_message_close");
        set_installdelete_close = prms.optString("set_installdelete_close");
    }

    /**
     * Splits a data string such as package:com.a.b on ':' and returns com.a.b. It returns "" for a
     * null string, a string with no colon, or a string equal to "package" plus this process name.
     */
    public static String getOperatePackage(Context context, Intent intent){


        String dataString = intent.getDataString();
        String packageNameEx = "";

        if(dataString != null && !dataString.equals("package"+ getAppProcessName(context))) {
            String[] dataArray = dataString.split(":");
            if (dataArray.length >= 2) {
                packageNameEx = dataArray[1];
            }
        }
        return packageNameEx;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
