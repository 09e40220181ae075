/*
 * Robolectric tests of MainActivity against the local server. Each test calls serve before
 * building the activity, so that Config already points at the server. They check blank input and
 * echoed replies in order, including through the RxJava call. They also check that an update
 * dialog appears only for a newer flag and exits to home on two back presses, and that a bad flag
 * or a missing server gives no dialog. The last test covers the automatic download-and-install
 * path and the unknown-sources fallback.
 */
package com.robot.tuling;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.robot.tuling.constant.Config;
import com.robot.tuling.control.RetrofitApi;
import com.robot.tuling.down.ApkManager;
import com.robot.tuling.down.DownloadUpdateDialg;
import com.robot.tuling.down.DownloadUpdateDialg2;
import com.robot.tuling.ui.MainActivity;
import com.robot.tuling.util.StorePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

    @Test
    public void chatRepliesComeBackInOrder() throws Exception {
        serve("1.0.0", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_message);
        EditText field = activity.findViewById(R.id.et_msg);

        field.setText("  ");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(0, list.getCount());

        for (String info : new String[]{"你好", "讲个笑话"}) {
            field.setText(info);
            activity.findViewById(R.id.btn_send).performClick();
            assertEquals("", field.getText().toString());
            // The sent text is added synchronously, so count already includes it, and the wait is
            // for exactly one reply row.
            int count = list.getCount();
            assertTrue(waitFor(5000, () -> list.getCount() == count + 1));
        }
        // The server echoes each message prefixed with 你说：, so messages and replies alternate.
        String[] expected = {"你好", "你说：你好", "讲个笑话", "你说：讲个笑话"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], list.getItemAtPosition(i));
        }
        // Reads the private mRetrofitApi by reflection to test the RxJava variant; blockingFirst
        // waits on the test thread.
        RetrofitApi api = ReflectionHelpers.getField(activity, "mRetrofitApi");
        assertEquals("你说：再见", api.getTuringInfoByRxJava(Config.TULING_KEY, "再见").blockingFirst().getText());
    }

    @Test
    public void updateCheckShowsDialogOnlyForNewerVersion() throws Exception {
        serve("1.0.1", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update check is asynchronous, so the test idles the main looper until a dialog
        // appears.
        assertTrue(waitFor(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This case sets no UPDATE_TYPE, and the plain DownloadUpdateDialg is expected.
        assertTrue(dialog.isShowing() && dialog.getClass() == DownloadUpdateDialg.class);
        // 连按两次返回键回到桌面
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Each scenario stops its server before serve starts the next one on a new port and
        // rewrites Config.
        server.stop(0);

        // Clears the recorded dialog so that later checks cannot see the one from the first
        // scenario.
        ShadowDialog.reset();
        serve("1.0.0", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // No dialog may appear within a second when the flag is 1.0.0.
        assertFalse(waitFor(1000, () -> ShadowDialog.getLatestDialog() != null));
        server.stop(0);

        // 版本标记不是数字时不提示，也不崩溃
        serve("", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(waitFor(1000, () -> ShadowDialog.getLatestDialog() != null));
        server.stop(0);

        // 服务器没有响应
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(5000, () -> "网络不给力".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void newerVersionWithStatus0DownloadsAndInstalls() throws Exception {
        serve("1.0.1", "0");
        Application app = RuntimeEnvironment.getApplication();
        // Allows package installs, so the install intent is started instead of the unknown-sources
        // settings page.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Status 0 together with UPDATE_TYPE 2 is expected to download without a click and to show
        // DownloadUpdateDialg2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("UPDATE_TYPE", 2);
        Robolectric.buildActivity(MainActivity.class).setup();

        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        assertTrue(waitFor(10000, () -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content URI from the app's FileProvider authority, not as a file
        // URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.bailing.robot.tuling.fileprovider", install.getData().getAuthority());
        File apk = new File(StorePath.getDownloadPath(app), "tuling.apk");
        assertArrayEquals(apkData, Files.readAllBytes(apk.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadUpdateDialg2);
        // The bar must reach 100 once every byte has arrived.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());

        // 不允许安装未知来源的应用时，打开设置
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // Calls installApk directly with the downloaded file to reach the settings branch.
        ApkManager.installApk(app, apk.getPath(), app.getPackageName());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
    }
}
