/*
 * Update dialog whose button starts the download through the callback given to
 * setUpdateOnClickListener, and stays disabled until reset is called. setProgress moves the
 * progress bar. The protected constructor lets a subclass use another layout that has the same
 * btn_update and pb_download ids.
 */
package com.robot.tuling.down;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.robot.tuling.R;

/*****
 * 升级提示框（UPDATE_TYPE 为 1）：提示有新版本，点击更新后显示下载进度
 */
public class DownloadUpdateDialg extends BaseProgressDialog implements BaseProgressDialog.Progress {

    private Button mBtnUpdate;
    private ProgressBar mProgressBar;

    public DownloadUpdateDialg(Context context) {
        this(context, R.layout.dialog_update);
    }

    protected DownloadUpdateDialg(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
        mBtnUpdate = findViewById(R.id.btn_update);
        mProgressBar = findViewById(R.id.pb_download);
    }

    @Override
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void autoClick() {
        // performClick runs the same listener, so the button is disabled and the callback fires
        // just as if it had been tapped.
        mBtnUpdate.performClick();
    }

    @Override
    public void reset() {
        mBtnUpdate.setEnabled(true);
    }

    @Override
    public void setUpdateOnClickListener(final ClickCallBack callBack) {
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载中不能再次点击
                mBtnUpdate.setEnabled(false);
                callBack.click();
            }
        });
    }
}
