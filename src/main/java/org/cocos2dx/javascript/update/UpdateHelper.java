/*
 * Asks a server whether a newer APK exists and, when the reply says so, shows a download dialog
 * through the com.azhon.appupdate DownloadManager. checkUpdate sends the package name, version,
 * channel and platform as a GET request. It AES-decrypts the data field of the reply with aesKey
 * and reads the flag, message, size, download URL and version name from the decrypted JSON. Only a
 * flag equal to "xyx" leads to update(), which configures the dialog, the notification and a
 * logging download listener and then starts the download.
 */
package org.cocos2dx.javascript.update;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.a7477.gameyfddx.R;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.cps.AsyncHttpHelper;
import org.cocos2dx.javascript.cps.Callback;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
    private static final String TAG = "UpdateHelper";
    /**
     * Volatile for the same double-checked locking in getInstance: other threads see either null
     * or a fully built instance.
     */
    private static volatile UpdateHelper INSTANCE;
    private String URL = "https://update.example/Gameapi/getApkConfig";// 更新地址
    /**
     * Key passed to CryptAES.AES_Decrypt for the data field of every update reply.
     */
    private String aesKey = "YOUR_AES_KEY";// 秘钥

    private UpdateHelper() {

    }

    public static UpdateHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (UpdateHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpdateHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * version is the app's current version as sent to the server; inside the callback a local of
     * the same name holds the server's version instead.
     */
    public void checkUpdate(String version, String channel, final Context context, String packageName) {
        Map<String, Object> map = new HashMap<>();
        map.put("package_name", packageName);
        map.put("version", version);
        map.put("platform", "android");
        map.put("channel", channel);

        AsyncHttpHelper.get(URL, map, new Callback() {
            @Override
            public void onResponse(String tag, Object response) {
                Log.i(TAG, "onResponse: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // optString yields an empty string when data is absent, so decryption still
                    // runs, and its result must parse as JSON for anything further to happen.
                    String data = json.optString("data");// 加密后的数据
                    String srcStr = CryptAES.AES_Decrypt(aesKey, data);// 进行了AES解密
                    // Decrypted text that is not valid JSON throws JSONException here, which is
                    // caught below, and no dialog appears.
                    JSONObject srcJson = new JSONObject(srcStr);
                    String sfgx = srcJson.optString("sfgx");
                    String msg = srcJson.optString("msg");
                    String size = srcJson.optString("size");
                    String xzdz = srcJson.optString("xzdz");
                    String version = srcJson.optString("version");
                    Log.i(TAG, "onResponse: " + srcJson);
                    // Any other value, including the empty string optString returns for a missing
                    // flag, ends the check without any message to the user.
                    if ("xyx".equals(sfgx)) {
                        update(xzdz, context, msg, version, size);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String tag, Throwable throwable) {
                // Failures are only logged and there is no retry.
                Log.i(TAG, "onFailure: " + throwable.getMessage());
            }
        });
    }

    /**
     * 版本更新
     */
    public void update(String apkUrl, Context mContext, String detail, String versionName, String apkSize) {
        // Breakpoint download is off, so each download starts from the beginning; forced upgrade
        // is off, so the user can dismiss the dialog.
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                //下载完成自动跳动安装页面
                .setJumpInstallPage(true)
                //设置对话框背景图片
                .setDialogImage(R.mipmap.ic_launcher)
                //设置按钮文字的颜色
                .setDialogButtonTextColor(Color.WHITE)
                .setBreakpointDownload(false)
                //设置是否显示通知栏进度
                .setShowNotification(true)
                //设置是否提示后台下载toast
                .setShowBgdToast(true)
                //设置强制更新
                .setForcedUpgrade(false)
                //设置对话框按钮的点击监听
                .setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int id) {

                    }
                })
                //设置下载过程的监听
                .setOnDownloadListener(new OnDownloadListener() {
                    @Override
                    public void start() {
                        Log.i(TAG, "start: ");
                    }

                    @Override
                    public void downloading(int max, int progress) {
                        Log.i(TAG, "downloading: max-->" + max);
                        Log.i(TAG, "downloading: progress-->" + progress);
                    }

                    @Override
                    public void done(File apk) {
                        Log.i(TAG, "done: " + apk.getAbsolutePath());
                    }

                    @Override
                    public void cancel() {
                        Log.i(TAG, "cancel: ");
                    }

                    @Override
                    public void error(Exception e) {
                        Log.e(TAG, "error: ", e);
                    }
                });

        // The APK is always saved as smallgame.apk, and its description is the server message
        // under a fixed header line. The version code is Integer.MAX_VALUE, which no installed int
        // version code can exceed.
        DownloadManager manager = DownloadManager.getInstance(mContext);
        // 创建要下载的文件的url
        manager.setApkName("smallgame.apk")
                .setConfiguration(configuration)
                .setApkUrl(apkUrl)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowNewerToast(true)
                .setApkVersionCode(Integer.MAX_VALUE)
                .setApkVersionName(versionName)
                .setApkSize(apkSize)
                .setApkDescription("更新内容：\n" + detail);
        // The authority is the app's package name as reported by Cocos2dxHelper; the library uses
        // it when it hands the downloaded APK to the install page enabled by setJumpInstallPage.
        manager.setAuthorities(Cocos2dxHelper.getPackageName());
        // Starts the dialog-driven download; progress, completion and errors reach only the log
        // through the listener set above.
        manager.download();
    }
}
