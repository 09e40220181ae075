/*
 * Chat screen: sendMessage shows the typed text, clears the field and asks the chat API through
 * Retrofit. It then appends the reply text, or shows a toast on failure. onCreate builds the
 * Retrofit client from Config.TULING_URL as it is at that moment, and starts the update check.
 */
package com.robot.tuling.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.robot.tuling.R;
import com.robot.tuling.constant.Config;
import com.robot.tuling.control.RetrofitApi;
import com.robot.tuling.entity.MessageEntity;
import com.robot.tuling.util.AppStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 聊天主界面：消息列表、输入框、发送按钮
 */
public class MainActivity extends BaseActivity {

    private ArrayAdapter<String> mAdapter;
    private EditText mEtMsg;
    private RetrofitApi mRetrofitApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_message)).setAdapter(mAdapter);
        mEtMsg = findViewById(R.id.et_msg);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // The base URL is read once here, so a later change to Config.TULING_URL only affects
        // activities created afterwards.
        mRetrofitApi = new Retrofit.Builder()
                .baseUrl(Config.TULING_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RetrofitApi.class);

        //检查升级
        new AppStore(this).httpRequest(this);
    }

    private void sendMessage() {
        String info = mEtMsg.getText().toString();
        // Blank or whitespace-only input is ignored; otherwise the untrimmed text is shown and
        // sent.
        if (TextUtils.isEmpty(info.trim())) {
            return;
        }
        mAdapter.add(info);
        mEtMsg.setText("");

        mRetrofitApi.getTuringInfo(Config.TULING_KEY, info).enqueue(new Callback<MessageEntity>() {
            @Override
            public void onResponse(Call<MessageEntity> call, final Response<MessageEntity> response) {
                // A null body, as Retrofit gives for a non-2xx status, is handled like a network
                // failure, so the user sees the same toast.
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                //回调不一定在主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.add(response.body().getText());
                    }
                });
            }

            @Override
            public void onFailure(Call<MessageEntity> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
