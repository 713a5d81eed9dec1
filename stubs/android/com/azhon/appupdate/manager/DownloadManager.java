// Stand-in for the app-update library's manager: the dialog, the download, the install page.
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.*;
import java.net.*;

public class DownloadManager {
    private static DownloadManager manager;
    private Context context;
    private String apkName, apkUrl, apkVersionName, apkSize, apkDescription;
    private int apkVersionCode;
    private boolean showNewerToast;
    private UpdateConfiguration config = new UpdateConfiguration();

    public static DownloadManager getInstance(Context context) {
        manager = manager == null ? new DownloadManager() : manager;
        manager.context = context;
        return manager;
    }

    public DownloadManager setApkName(String value) { apkName = value; return this; }

    public DownloadManager setApkUrl(String value) { apkUrl = value; return this; }

    /**
     * Ignored here; the library uses this icon for its download notification.
     */
    public DownloadManager setSmallIcon(int value) { return this; }

    public DownloadManager setShowNewerToast(boolean value) { showNewerToast = value; return this; }

    public DownloadManager setApkVersionCode(int value) { apkVersionCode = value; return this; }

    public DownloadManager setApkVersionName(String value) { apkVersionName = value; return this; }

    public DownloadManager setApkSize(String value) { apkSize = value; return this; }

    public DownloadManager setApkDescription(String value) { apkDescription = value; return this; }

    /**
     * Ignored here; the library uses this FileProvider authority for the install page, while this
     * stub passes a file URI.
     */
    public DownloadManager setAuthorities(String value) { return this; }

    public DownloadManager setConfiguration(UpdateConfiguration value) { config = value; return this; }

    public void download() {
        UpdateConfiguration c = config;
        try {
            if (apkVersionCode <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                if (showNewerToast) Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ignored) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(apkVersionName).setIcon(c.dialogImage)
                .setMessage("新版本大小：" + apkSize + "\n\n" + apkDescription).setCancelable(!c.forcedUpgrade)
                .setPositiveButton("升级", (dialog, which) -> {
                    c.buttonClickListener.onButtonClick(0);
                    start(c);
                });
        if (!c.forcedUpgrade) builder.setNegativeButton("取消", (dialog, which) -> c.buttonClickListener.onButtonClick(1));
        builder.show();
    }

    private void start(UpdateConfiguration c) {
        OnDownloadListener listener = c.onDownloadListener;
        Handler main = new Handler(Looper.getMainLooper());
        File apk = new File(context.getCacheDir(), apkName);
        String url = apkUrl;
        if (c.showBgdToast) Toast.makeText(context, "正在后台下载新版本…", Toast.LENGTH_SHORT).show();
        listener.start();
        new Thread(() -> {
            try (OutputStream out = new FileOutputStream(apk)) {
                URLConnection connection = new URL(url).openConnection();
                int size = (int) connection.getInputStream().transferTo(out);
                main.post(() -> {
                    // Progress is reported once, after the whole file is written, unlike the
                    // library, which reports it as bytes arrive.
                    listener.downloading(connection.getContentLength(), size);
                    listener.done(apk);
                    if (c.jumpInstallPage) context.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                });
            } catch (IOException e) {
                main.post(() -> listener.error(e));
            }
        }).start();
    }
}
