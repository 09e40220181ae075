/*
 * Shared base for the Robolectric tests. serve writes 200000 bytes from a fixed-seed Random to
 * tuling.apk in a temporary folder, starts StubServer on a free port, and points Config's chat and
 * update URLs at it. waitFor polls a condition while running the main looper, and the server is
 * stopped after each test.
 */
package com.robot.tuling;

import android.os.Looper;

import com.robot.tuling.constant.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试的共用部分：替身服务器和等待主线程
 */
public abstract class StandInTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;
    byte[] apkData = new byte[200000];

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** 启动替身服务器，提供版本 flag 和状态 status，返回它的基址 */
    String serve(String flag, String status) throws Exception {
        // Seed 7 gives the same apkData on every call, so tests can compare downloaded bytes
        // against it.
        new Random(7).nextBytes(apkData);
        File apk = new File(tmp.newFolder(), "tuling.apk");
        Files.write(apk.toPath(), apkData);
        server = StubServer.start(0, flag, status, apk);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Config.TULING_URL = base;
        Config.URL_REQ = base + "channel/url.php?channel=";
        return base;
    }

    /** 在主线程上处理消息，直到条件成立或超时 */
    static boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // idle runs posted main-thread work, such as DownloadManager callbacks, which would
            // otherwise not run while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }
}
