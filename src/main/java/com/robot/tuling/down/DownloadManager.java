/*
 * Downloads files on one background thread per URL and reports progress and the outcome to a
 * listener through a main-thread Handler. Each download resumes from whatever part is already on
 * disk. add registers a task keyed by URL and download starts it, while pause and cancel only set
 * flags that the copy loop checks between reads. The task's final callback runs on the main
 * thread; it clears the task's thread so the task can start again, and removes the entry once the
 * file is finished.
 */
package com.robot.tuling.down;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.robot.tuling.util.FilePoint;
import com.robot.tuling.util.StorePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*****
 * 下载管理：在后台线程下载，支持暂停后断点续传和取消，回调在主线程
 */
public class DownloadManager {

    private static DownloadManager mInstance;
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One task per URL: add with a known URL replaces the entry, and finishing or cancelling
     * removes it. After that, download does nothing until add is called again.
     */
    private Map<String, DownloadTask> mTasks = new HashMap<>();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager(context);
                }
            }
        }
        return mInstance;
    }

    public void add(String url, String packageName, DownloadListner listner) {
        FilePoint filePoint = new FilePoint(url, getDefaultDirectory(), getFileName(url), packageName);
        mTasks.put(url, new DownloadTask(filePoint, listner));
    }

    public void download(String url) {
        DownloadTask task = mTasks.get(url);
        // A paused task restarts only after its final callback has cleared thread, so calls made
        // before that, or during a download, are ignored.
        if (task != null && task.thread == null) {
            task.stop = false;
            task.thread = new Thread(task);
            task.thread.start();
        }
    }

    public boolean isDownloading(String url) {
        DownloadTask task = mTasks.get(url);
        // Stays true until the final callback runs on the main thread, not just until the copy
        // loop exits.
        return task != null && task.thread != null;
    }

    /**
     * 暂停：保留已下载的部分，下次开始时续传
     */
    public void pause(String url) {
        DownloadTask task = mTasks.get(url);
        if (task != null) {
            task.stop = true;
        }
    }

    /**
     * 取消：停止下载并删除已下载的部分
     */
    public void cancel(String url) {
        DownloadTask task = mTasks.remove(url);
        if (task != null) {
            task.canceled = true;
            task.stop = true;
            // With no thread (never started, or paused and already settled), the file is deleted
            // and onCancel fires at once on the caller's thread. Otherwise the running task does
            // this from its final callback.
            if (task.thread == null) {
                task.cancelDone();
            }
        }
    }

    public void cancelAll() {
        // Iterates over a copy because cancel removes entries from mTasks.
        for (String url : new ArrayList<>(mTasks.keySet())) {
            cancel(url);
        }
    }

    public String getDefaultDirectory() {
        return StorePath.getDownloadPath(mContext);
    }

    public String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    private class DownloadTask implements Runnable {
        private final FilePoint mFilePoint;
        private final DownloadListner mListner;
        private final File mFile;
        private Thread thread;
        /**
         * Volatile because the caller's thread writes these flags and the download thread reads
         * them.
         */
        private volatile boolean stop = false;
        private volatile boolean canceled = false;

        DownloadTask(FilePoint filePoint, DownloadListner listner) {
            mFilePoint = filePoint;
            mListner = listner;
            mFile = new File(filePoint.getFilePath(), filePoint.getFileName());
        }

        @Override
        public void run() {
            boolean finished = false;
            HttpURLConnection conn = null;
            try {
                mFile.getParentFile().mkdirs();
                long cur = mFile.length();
                conn = (HttpURLConnection) new URL(mFilePoint.getUrl()).openConnection();
                if (cur > 0) {
                    // For example, 1000 bytes on disk sends Range: bytes=1000-. A missing or empty
                    // file has length 0 and sends no Range header.
                    conn.setRequestProperty("Range", "bytes=" + cur + "-");
                }
                int code = conn.getResponseCode();
                // Other statuses, such as 416 when the file is already complete, become an
                // IOException and so end in onPause.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // A 200 response carries the whole file, so counting restarts and the stream below
                // overwrites the file instead of appending.
                if (code == HttpURLConnection.HTTP_OK) {
                    //服务器不支持断点续传，从头下载
                    cur = 0;
                }
                // For example, 1000 + 199000 = 200000. With no Content-Length, getContentLength is
                // -1 and total becomes cur - 1.
                final long total = cur + conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(mFile, cur > 0);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    // stop is checked before every read, so a pause or cancel takes effect after
                    // at most one more 8192-byte buffer.
                    while (!stop && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        cur += len;
                        final long done = cur;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListner.onProgress((float) done / total, done, total, mFilePoint);
                            }
                        });
                    }
                    finished = !stop;
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final boolean whole = finished;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    thread = null;
                    // canceled is checked first, so a cancel that arrives after the last read
                    // still deletes the completed file.
                    if (canceled) {
                        cancelDone();
                    } else if (whole) {
                        mTasks.remove(mFilePoint.getUrl());
                        mListner.onFinished(mFilePoint);
                    } else {
                        mListner.onPause();
                    }
                }
            });
        }

        void cancelDone() {
            mFile.delete();
            mListner.onCancel();
        }
    }
}
