/*
 * Starts, pauses and cancels APK downloads through DownloadManager, and links each download to a
 * progress dialog and to installation. One shared instance serves all callers. Each new download
 * registers a listener that pushes percent progress into the dialog while it runs. When the
 * download finishes, the listener fills the bar, resets it and opens the installer for the saved
 * file.
 */
package com.robot.tuling.down;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.robot.tuling.util.FilePoint;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 主要用于实现apk的下载控制
 */
public class DownloadControl {

    private static DownloadControl mInstance;
    /**
     * Double-checked creation: the second null test inside the class lock stops two threads from
     * each creating an instance.
     */
    public static DownloadControl getInstance() {
        if (mInstance == null) {
            synchronized (DownloadControl.class) {
                if (mInstance == null) {
                    mInstance = new DownloadControl();
                }
            }
        }
        return mInstance;
    }

    /**
     * A repeat call for a URL that DownloadManager already reports as downloading does nothing, so
     * no second listener is added. Otherwise the listener is registered before download starts.
     */
    public void initAndStartDownload(final Context context,final String downloadPath,final String packageName, final Dialog view) {

        if (!DownloadManager.getInstance(context).isDownloading(downloadPath)) {
            DownloadManager.getInstance(context).add(downloadPath, packageName, new DownloadListner() {
                @Override
                public void onFinished(FilePoint mFilePoint) {

                    if (view != null) {
                        // The dialog must implement BaseProgressDialog.Progress, because it is
                        // cast without a check.
                        BaseProgressDialog.Progress progressBar = (BaseProgressDialog.Progress) view;
                        progressBar.setProgress(100);
                        progressBar.reset();
                    }

                    ApkManager.ntfDownloadPackage(context,mFilePoint.getBundleid());
                    // The file path and file name are joined directly, and the bundle id becomes
                    // the listened package read by later install notifications.
                    ApkManager.installApk(context,mFilePoint.getFilePath()+mFilePoint.getFileName(),mFilePoint.getBundleid());
                }

                @Override
                public void onProgress(float progress, float cur, float total, FilePoint mFilePoint) {
                    if (view != null) {
                        BaseProgressDialog.Progress progressBar = (BaseProgressDialog.Progress) view;
                        // progress is scaled by 100 and truncated, so 0.425 becomes 42. The dialog
                        // is shown on every update, which makes it appear with the first progress
                        // event.
                        progressBar.setProgress((int) (progress * 100));
                        view.show();
                    }
                    mInstance.notifyUiRefresh(mFilePoint.getBundleid(),cur,total);
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onCancel() {

                }
            });

            DownloadManager.getInstance(context).download(downloadPath);
        }
    }

    public void pauseDownload(Context context, String downloadPath){
        DownloadManager.getInstance(context).pause(downloadPath);
    }

    public void cancelDownload(Context context,final String downloadPath){
        DownloadManager.getInstance(context).cancel(downloadPath);
    }

    public void cancelAllDownload(Context context){
        DownloadManager.getInstance(context).cancelAll();
    }

    public void notifyUiRefresh(String packageName, float cur, float total){
        JSONObject obj = new JSONObject();
        try {
            obj.put("package",packageName);
            obj.put("total",total);
            obj.put("cur",cur);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * filePath and fileName start null, so both always come from DownloadManager. A download is
     * reported only when that file exists, and nothing is sent when it is missing.
     */
    public void checkOneAppDownLoad(Context context,String downloadPath,String pk){

        String filePath = null;
        String fileName = null;
        if(TextUtils.isEmpty(filePath)) {
            filePath = DownloadManager.getInstance(context).getDefaultDirectory();
        }

        if(TextUtils.isEmpty(fileName)) {
            fileName = DownloadManager.getInstance(context).getFileName(downloadPath);
        }

        FilePoint mFilePoint = new FilePoint(downloadPath, filePath, fileName, pk);
        File temp = new File(mFilePoint.getFilePath(),mFilePoint.getFileName());
        if(temp != null && temp.exists()) {
            ApkManager.ntfCheckOneAppDownload(context,mFilePoint.getBundleid(),true);
        }
    }
}
