/*
 * Shows a page for a native app-download ad, with its image, icon, title and description, and the
 * action button passes the click to the ad SDK object. After a click on an app that is neither
 * downloaded nor openable, a one-second timer copies the ad's download progress into the bar and
 * label until the status reports downloaded. The button label is worked out again from the status
 * each time the page is shown.
 */
package com.meltezo.videoearn.controller;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.ImageLoader;
import com.android.base.view.DrawableTextView;
import com.meltezo.interfaces.gdt.INativeADDataRef;
import com.meltezo.videoearn.R;

public class ADGDT extends BaseFragment implements View.OnClickListener {

    private INativeADDataRef adData;
    private ImageView imageView, iconView;
    private TextView nameView, descView, hintView, tipView, progressText;
    private DrawableTextView actionButton;
    private ProgressBar progressBar;

    private ProgressTimer progressTimer;

    /**
     * adData may be null; bindData and the status checks guard against that.
     */
    public static ADGDT newInstance(INativeADDataRef adData) {
        ADGDT fragment = new ADGDT();
        fragment.adData = adData;
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.ad_gdt;
    }

    @Override
    public void onInit() {
        imageView = findView(R.id.ad_placeholder_image);
        iconView = findView(R.id.ad_placeholder_icon);
        nameView = findView(R.id.ad_placeholder_name);
        descView = findView(R.id.ad_placeholder_desc);
        hintView = findView(R.id.ad_placeholder_download_hint);
        tipView = findView(R.id.ad_placeholder_download_tip);
        actionButton = findView(R.id.action);
        progressBar = findView(R.id.download_progress);
        progressText = findView(R.id.download_progress_text);

        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the timer ticks every
        // second until onTick or onDestroy cancels it.
        progressTimer = new ProgressTimer(Integer.MAX_VALUE, 1000);

        actionButton.setOnClickListener(this);

        bindData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                adData.onClicked(actionButton);
                // The SDK click always comes first, and progress polling only starts for an app
                // that is still to be downloaded.
                if (!isDownloaded() && !isOpenable() && progressTimer != null) {
                    progressTimer.start();
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Refreshing on every show lets the label follow status changes that happened while the
        // page was hidden.
        updateButtonText();
    }

    @Override
    public void onCache() {

    }

    private void bindData() {
        if (adData != null) {
            getActionBar().setTitle(adData.getTitle());
            ImageLoader.load(this, adData.getImgUrl(), imageView);
            ImageLoader.load(this, adData.getIconUrl(), iconView);
            nameView.setText(adData.getTitle());
            descView.setText(adData.getDesc());
            tipView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ad_placeholder_tip, 0, 0, 0);
            hintView.setText("请在wifi环境下下载使用~");
        }
    }

    private void updateButtonText() {
        // The label follows the status in order: the openable status, then the downloaded status,
        // and any other status gets the download prompt.
        if (isOpenable()) {
            actionButton.setText("打开");
        } else if (isDownloaded()) {
            actionButton.setText("安装");
        } else {
            actionButton.setText("点击下载");
        }
    }

    /**
     * Returns false when the ad is missing, so a null ad never counts as openable or downloaded.
     */
    private boolean isOpenable() {
        return adData != null && adData.getAPPStatus() == 1;
    }

    private boolean isDownloaded() {
        return adData != null && adData.getAPPStatus() == 8;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the per-second callbacks that touch this page's views, and nulling the
        // timer makes onClick skip starting it.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private class ProgressTimer extends CountDownTimer {

        public ProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the status reports downloaded or the ad is gone, the button switches to
            // install, the progress views hide and the timer stops itself.
            if (isDownloaded() || adData == null) {
                actionButton.setText("安装");
                progressBar.setVisibility(View.GONE);
                progressText.setText("");
                progressText.setVisibility(View.GONE);
                cancel();
            } else {
                // A negative progress shows as 0% in the text, while the raw value still goes to
                // the bar.
                if (adData.getProgress() < 0) {
                    progressText.setText("0%");
                } else {
                    progressText.setText(adData.getProgress() + "%");
                }
                progressBar.setProgress(adData.getProgress());
            }
        }

        @Override
        public void onFinish() {

        }
    }

}
