/*
 * Builds storage paths and copies or deletes files for the app. getDownloadPath and
 * getStoreFilePath join the external storage root, the package name from DeviceUtil and a fixed
 * subfolder. copyFile streams one file into a target folder, creating the folder and the file
 * first.
 */
package com.robot.tuling.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StorePath {

    /**
     * 获取存储基址
     */
    public static String getStoreDir(Context context) {
        return getExternalDir(context);
    }


    /**
     * 外部存储根目录，不可用时返回空字符串
     */
    public static String getExternalDir(Context context) {
        String path = "";
        // The root is used when storage is mounted or built in (not removable); otherwise the
        // empty string is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path;
    }


    /**
     * 应用内部缓存目录
     */
    public static String getInternalDir(Context context) {
        return context.getCacheDir().getPath();
    }

    public static void deleteFile(Context context,String fileName){
        File file = new File(fileName);
        if (null != file && file.exists()) {
            file.delete();
        }
    }
    /**
     * 获取下载基址
     */
    public static String getDownloadPath(Context context) {
        // For example, root "/storage/emulated/0" and package "a.b" give
        // "/storage/emulated/0/a.b/apks/"; without external storage the result is "/a.b/apks/".
        return getStoreDir(context) + "/" + DeviceUtil.getAppPackageName(context) + "/apks/";
    }


    /**
     * 获取存储基址文件
     */
    public static String getStoreFilePath(Context context) {
        return getStoreDir(context) + "/" + DeviceUtil.getAppPackageName(context) + "/files/";
    }
    /**
     * The name is joined directly to newPathParent, so the parent must end with a separator, as in
     * "/x/apks/" + "app.apk".
     */
    public static boolean copyFile(String oldPath, String newPathParent,
                                   String name) {
        boolean result = false;
        int bytesum = 0;
        int byteread = 0;
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时

                File dir = new File(newPathParent);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(newPathParent + name);
                if (!file.exists()) {
                    file.createNewFile();
                }

                String newPath = newPathParent + name;
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    // Copies in 1 MiB chunks; an existing target is overwritten from the start.
                    byte[] buffer = new byte[1048576];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                }
                // True only when the source existed and every chunk was written without an
                // exception.
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
