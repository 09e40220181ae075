/*
 * Base for dialogs drawn with the Custom_Progress style. DownloadControl casts its dialog to the
 * nested Progress interface to set the percent and reset it, so subclasses passed there must
 * implement Progress.
 */
package com.robot.tuling.down;

import android.app.Dialog;
import android.content.Context;

import com.robot.tuling.R;

/**
 * 自定义ProgressDialog的基类，使用Custom_Progress样式
 */
public abstract class BaseProgressDialog extends Dialog {
    public BaseProgressDialog(Context context) {
        super(context,R.style.Custom_Progress);
    }


    /**
     * 定义Progress的方法，设置进度的接口
     */
    public interface Progress {
        void setProgress(int progress);
        void autoClick();
        void reset();
        void setUpdateOnClickListener(ClickCallBack callBack);
    }

    /**
     * 定义Progress的点击事件，点击更新
     */
    public interface ClickCallBack {
        void click();
    }

}
