package com.meltezo.videoearn.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.base.helper.ToastUtils;

import java.io.File;

/**
 * Downloads an APK into apkDir on external storage, then hands the file to the installer.
 */
public class ApkDownloader {
    public static final String apkDir = "videoearn" + File.separator + "apk";

    /**
     * The file is named after the version, e.g. version 1101 gives videoearn_1101.apk.
     */
    public static void downloadApk(Activity activity, String url, String version) {
        downloadApkWithProgress(activity, "videoearn_" + version + ".apk", url);
    }

    /**
     * Shows the progress in a dialog on the activity.
     */
    public static void downloadApkWithProgress(Activity activity, String name, String url) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载");
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.show();
        download(activity, name, url, dialog);
    }

    public static void downloadApkInBackground(Context context, String name, String url) {
        download(context, name, url, null);
    }

    private static void download(final Context context, String name, String url, final ProgressDialog dialog) {
        String path = Environment.getExternalStorageDirectory() + File.separator + apkDir;
        FileDownloader.download(url, path, name, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(long current, long total) {
                if (dialog != null) {
                    dialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onComplete(File file) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onError(String err) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.show("下载失败");
            }
        });
    }
}
