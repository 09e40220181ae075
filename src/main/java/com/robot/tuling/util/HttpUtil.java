/*
 * Holds one shared OkHttpClient and sends asynchronous GET requests with it.
 */
package com.robot.tuling.util;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    private static HttpUtil mInstance;
    private OkHttpClient mClient = new OkHttpClient();

    public static HttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 异步 GET 请求，结果交给 callback
     */
    public void sendOkHttpRequest(String address, Callback callback) throws IOException {
        Request request = new Request.Builder().url(address).build();
        // enqueue returns at once, and OkHttp calls callback on one of its background threads, so
        // UI work in the callback has to be posted to the main thread.
        mClient.newCall(request).enqueue(callback);
    }
}
