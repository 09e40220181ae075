/*
 * Robolectric tests of the download flow and the APK helpers against the local server started by
 * serve. The first test drives DownloadControl through pause, resume from a 1000-byte partial
 * file, cancel while running, and cancel-all after a pause, waiting on isDownloading between
 * steps. The second checks that ApkManager reads the package from an intent, deletes the matching
 * APK and reopens MainActivity.
 */
package com.robot.tuling;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.robot.tuling.down.ApkManager;
import com.robot.tuling.down.DownloadControl;
import com.robot.tuling.down.DownloadManager;
import com.robot.tuling.ui.MainActivity;
import com.robot.tuling.util.StorePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest extends StandInTest {

    @Test
    public void pauseContinuesAndCancelDeletes() throws Exception {
        // The URL ends in the served file's name, so DownloadManager saves the download as
        // tuling.apk in the default directory.
        String url = serve("1.0.0", "1") + "tuling.apk";
        Application app = RuntimeEnvironment.getApplication();
        DownloadControl control = DownloadControl.getInstance();
        DownloadManager manager = DownloadManager.getInstance(app);
        File apk = new File(manager.getDefaultDirectory(), manager.getFileName(url));

        control.initAndStartDownload(app, url, "com.example.x", null);
        control.pauseDownload(app, url);
        // Waits for the main-thread callback that clears the task's thread; waitFor runs that
        // callback by idling the looper.
        assertTrue(waitFor(5000, () -> !manager.isDownloading(url)));
        assertTrue(apk.length() < apkData.length);
        // 暂停时留下的部分，再次开始时续传
        Files.write(apk.toPath(), Arrays.copyOf(apkData, 1000));
        control.initAndStartDownload(app, url, "com.example.x", null);
        assertTrue(waitFor(5000, () -> !manager.isDownloading(url)));
        assertArrayEquals(apkData, Files.readAllBytes(apk.toPath()));
        control.checkOneAppDownLoad(app, url, "com.example.x");

        // 下载中取消
        control.initAndStartDownload(app, url, "com.example.x", null);
        control.cancelDownload(app, url);
        // Cancelling while running leaves the deletion to the task's final callback, so the test
        // polls here instead of checking at once.
        assertTrue(waitFor(5000, () -> !apk.exists()));

        // 暂停后全部取消
        control.initAndStartDownload(app, url, "com.example.x", null);
        control.pauseDownload(app, url);
        assertTrue(waitFor(5000, () -> !manager.isDownloading(url)));
        assertTrue(apk.exists());
        control.cancelAllDownload(app);
        // No wait here: the file must already be gone when cancelAllDownload returns.
        assertFalse(apk.exists());
    }

    @Test
    public void apkManagerAndStorePathRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.x"));
        intent.setComponent(new ComponentName(app, MainActivity.class));
        assertEquals("com.example.x", ApkManager.getOperatePackage(app, intent));

        File apk = new File(StorePath.getDownloadPath(app), "tuling.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        ApkManager.deleteApk(app, intent, "tuling");
        assertFalse(apk.exists());

        // Copying the APK that was just deleted must report false.
        assertFalse(StorePath.copyFile(apk.getPath(), tmp.getRoot().getPath() + "/", "copy.apk"));

        // 安装完成后重新打开主界面
        ApkManager.ntfInstallPackage(app, intent);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
