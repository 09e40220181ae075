/*
 * Checks a remote endpoint for a newer app version and, when one exists, shows an update dialog
 * that can start a download. The constructor reads the channel and update-type metadata and the
 * installed version, and builds a Handler. httpRequest fetches the channel's record with OkHttp on
 * a background callback, stores its fields, and posts a message to that Handler so toasts and
 * dialogs run on the constructing thread. On success the Handler compares version numbers and
 * calls dialogShow. The dialog's update click, or its auto-click, wraps url_go as JSON for
 * updateAndroidApp, which hands it to DownloadControl.
 */
package com.robot.tuling.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.robot.tuling.constant.Config;
import com.robot.tuling.down.BaseProgressDialog;
import com.robot.tuling.down.DownloadControl;
import com.robot.tuling.down.DownloadUpdateDialg;
import com.robot.tuling.down.DownloadUpdateDialg2;
import com.robot.tuling.ui.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStore {

    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Base request address; httpRequest appends the channel name to it.
     */
    private String url_req = Config.URL_REQ;
    private String url_home = "360_zk";
    /**
     * Download address used by the update click; replaced by the record's url field.
     */
    private String url_go = "https://go.example/url/index.php";
    private String bl_channel = "blsy";
    private String bl_version = "0";
    /**
     * Installed version as a number with the dots dropped, compared against the server flag.
     */
    private int bl_version_code = 0;
    /**
     * Server version flag from the record's flag field; it is turned into a number the same way as
     * the installed version.
     */
    private String flag = "0";
    /**
     * Record's status field; the value "0" makes dialogShow trigger the update by itself.
     */
    private String autoUpdate = "0";
    private String update_type = "1";

    /**
     * Time of the last back key press in the dialog, used to detect a second press within one
     * second.
     */
    private long KeyTime = 0;
    /**
     * Built once by dialogShow and reused on later calls; also passed to DownloadControl so the
     * download can report through it.
     */
    private Dialog dialog=null;

    public AppStore(Context context) {
        mContext = context;
        bl_channel = "" + AppTools.getApplicationMetaData("BL_CHANNEL", mContext);
        update_type  = AppTools.getApplicationMetaData("UPDATE_TYPE", mContext);
        PackageInfo pinfo = null;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bl_version = pinfo.versionName;
        // For example, versionName "1.2.3" becomes 123.
        bl_version_code = Integer.valueOf(bl_version.replace(".",""));

        if (mHandler == null) {
            // A Handler built without a Looper binds to the current thread's looper, so this
            // constructor must run on a thread that has one, such as the UI thread; the OkHttp
            // callbacks post here instead of touching the UI themselves.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SUCEE: {
                            int flag_code;
                            try {
                                // For example, flag "1.3.0" gives 130, which exceeds an installed
                                // 123, so the dialog is shown; an equal or lower flag shows
                                // nothing.
                                flag_code = Integer.valueOf(flag.replace(".",""));
                            } catch (NumberFormatException e) {
                                //版本标记无效，不提示升级
                                break;
                            }
                            if(bl_version_code < flag_code ){
                                //弹窗升级
                                dialogShow();
                            }
                        }
                        break;
                        case MSG_FAIL: {

                        }
                        break;
                        case MSG_NET:
                            Toast.makeText(mContext,"网络不给力",Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

    }
    private final int MSG_SUCEE = 0x00;
    private final int MSG_FAIL  = 0x01;
    private final int MSG_NET  = 0x02;

    private BaseActivity mBaseActivity=null;
    /**
     * Returns at once; the outcome arrives later as a message to mHandler.
     */
    public void httpRequest(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;

        try {
            HttpUtil.getInstance().sendOkHttpRequest(url_req+bl_channel, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only produces the short toast.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_NET);
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body can be read only once, so it is kept in result.
                        final String result = response.body().string();
                        try {
                            JSONObject json = new JSONObject(result);
                            if(json !=null ){
                                // Only ret 0 with a non-empty record array is used, and only the
                                // array's first element is read.
                                if (json.optInt("ret") == 0 && json.optJSONArray("record") != null && json.optJSONArray("record").length()>0) {

                                    JSONArray array = json.optJSONArray("record");
                                    JSONObject temp = new JSONObject(array.get(0).toString());
                                    if (temp != null) {
                                        url_home = temp.optString("homeurl");
                                        url_go = temp.optString("url");
                                        flag = temp.optString("flag");
                                        autoUpdate = temp.optString("status");

                                        if (mHandler != null) {
                                            mHandler.sendEmptyMessage(MSG_SUCEE);
                                        }
                                    }
                                    }else{
                                        // Otherwise the err text travels in the message bundle
                                        // under the key "err".
                                        String err = json.optString("err");
                                        if(err==null){
                                            err = "帐号已存在，请换另一帐号名字尝试再次注册！";
                                        }
                                        if (mHandler != null) {
                                            Message msg = new Message();
                                            msg.what = MSG_FAIL;
                                            msg.getData().putString("err",err);
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                }
                        } catch (JSONException e) {
                            // A malformed body is logged and no message is sent, so the user sees
                            // nothing.
                            e.printStackTrace();
                        }
                    } else {
                        // A non-successful response only has its body closed; no message is sent.
                        response.close();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新提示框
     */
    private void dialogShow(){
        if (dialog == null) {
            // update_type 2 selects the second dialog class; any other number selects the first.
            if(Integer.valueOf(update_type) == 2){
                dialog = new DownloadUpdateDialg2(mContext);
            }else {
                dialog = new DownloadUpdateDialg(mContext);
            }
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key is always consumed, so it cannot close the dialog; two presses
                    // within 1000 ms open the home screen. Other keys return false and keep their
                    // default handling.
                    boolean result = true;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if ((System.currentTimeMillis() - KeyTime) < 1000) {
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            home.addCategory(Intent.CATEGORY_HOME);
                            mContext.startActivity(home);
                        }
                        KeyTime = System.currentTimeMillis();
                    } else {
                        result = false;
                    }
                    return result;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            ((BaseProgressDialog.Progress)dialog).setUpdateOnClickListener(new BaseProgressDialog.ClickCallBack() {
                @Override
                public void click() {
                    // The address is wrapped as {"url": ...} because updateAndroidApp takes a JSON
                    // string.
                    JSONObject pObj = new JSONObject();
                    try {
                        pObj.put("url",url_go);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String strJson = pObj.toString();
                    updateAndroidApp(mContext,strJson);
                }
            });
        }
        dialog.show();
        // With status "0" the dialog's autoClick runs right after it appears.
        if(autoUpdate.equals("0")) {
            ((BaseProgressDialog.Progress) dialog).autoClick();
        }
    }


    /**
     * 安卓app升级更新
     * @param prms 含下载地址 url 的 JSON 字符串
     */
    public void updateAndroidApp(Context context,String prms)
    {
        // json stays null when parsing fails, and then no download starts.
        JSONObject json = null;
        if(prms != ""){
            try {
                json = new JSONObject(prms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(json != null){
            String pk = json.optString("id");
            String url = json.optString("url");
            // An absent or empty id falls back to this app's own package name.
            if(TextUtils.isEmpty(pk)){
                pk = getAppPackageName();
            }
            DownloadControl.getInstance().initAndStartDownload(context,url, pk,dialog);
        }
    }


    /**
     * 获得本程序的包名
     */
    public String getAppPackageName() {

        // Returns an empty string when the lookup throws or yields no info.
        String packageName = "";
        try {
            PackageInfo pinfo = mContext.getPackageManager()
                    .getPackageInfo(
                            mContext.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS
                    );
            if (pinfo == null) {
                packageName = "";
            } else {
                packageName = pinfo.packageName;
            }
        } catch (Exception e) {
        }
        return packageName;
    }
    /**
     * Channel name read from metadata in the constructor.
     */
    public String getChannel(){
        return bl_channel;
    }
    public String getVer(){
        return bl_version;
    }
}
