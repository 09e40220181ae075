/*
 * The same update dialog built from dialog_update2, which must provide btn_update and pb_download.
 */
package com.robot.tuling.down;

import android.content.Context;

import com.robot.tuling.R;

/*****
 * 升级提示框（UPDATE_TYPE 为 2）：与 DownloadUpdateDialg 相同，只是布局不同
 */
public class DownloadUpdateDialg2 extends DownloadUpdateDialg {

    public DownloadUpdateDialg2(Context context) {
        super(context, R.layout.dialog_update2);
    }
}
