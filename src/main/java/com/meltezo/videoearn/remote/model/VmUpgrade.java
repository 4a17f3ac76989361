/*
 * Upgrade info that can show an update dialog on a MainActivity. The dialog's update button starts
 * ApkDownloader with url and version. updateFlag decides whether the dialog appears at all and
 * whether the user may dismiss it.
 */
package com.meltezo.videoearn.remote.model;

import android.text.TextUtils;

import com.android.base.StringUtils;
import com.android.base.Task;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.helper.ApkDownloader;

/**
 * 升级信息
 */
public class VmUpgrade extends BaseVm {
    public String version; // 版本号
    private String desc;// 描述
    private String url;// 地址
    private int updateFlag; // 是否需要更新 -1 不要更新 0 提示更新 1 强制更新

    /**
     * 提示更新
     */
    public void showUpgradeDialog(final MainActivity activity) {
        // A null activity or a failed shouldUpgrade check shows nothing.
        if (activity != null && shouldUpgrade()) {
            Overlay.Alert alert = Overlay.newAlertWithMessage(desc)
                    .setNegativeText("立即更新")
                    .setNegativeListener(new Task() {
                        @Override public void run() {
                            ApkDownloader.downloadApk(activity, url, version);
                        }
                    });
            // Flag 1 makes the alert uncancelable and kept open with no ignore button. Flag 0 adds
            // an ignore button instead.
            if (updateFlag == 1) {
                alert.setCancelableChained(false).keepOpen();
            } else {
                alert.setPositiveText("忽略");
            }
            alert.show(activity.getFragmentManager());
        }
    }

    /**
     * 判断是否升级
     */
    private boolean shouldUpgrade() {
        // version must be non-empty and parse as an integer above 1100, and updateFlag must be at
        // least 0, so a flag of -1 never shows a dialog. For example, "1105" with flag 0 passes.
        return !TextUtils.equals("", version)
                && StringUtils.isNotEmpty(version)
                && Integer.valueOf(version) > 1100
                && updateFlag >= 0;
    }
}
