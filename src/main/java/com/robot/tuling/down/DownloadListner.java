/*
 * Callbacks for one download: progress with current and total amounts, pause, finish with the file
 * record, and cancel.
 */
package com.robot.tuling.down;

import com.robot.tuling.util.FilePoint;

/*****
 * 定义下载的回调：进度变化、暂停、完成、取消
 */
public interface DownloadListner {
    void onProgress(float percent, float cur, float total, FilePoint mFilePoint);

    void onPause();
    void onFinished(FilePoint mFilePoint);
    void onCancel();
}
