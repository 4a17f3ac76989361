/*
 * Drives a countdown label for a verification-code button: each tick writes the remaining whole
 * seconds into the TextView, and finishing re-enables the view and restores its retry text.
 */
package com.meltezo.videoearn.helper;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

public class CodeCountDownTimer extends CountDownTimer {
    private TextView textView;

    public CodeCountDownTimer(TextView textView) {
        this(textView, 60 * 1000, 1000);
    }

    public CodeCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value, so 59,500 ms left shows as 59.
        if (null != textView)
            textView.setText(String.format(Locale.CHINA, "%d秒后重新获取", millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        if (null != textView) {
            textView.setEnabled(true);
            textView.setText("重新获取验证码");
        }
    }
}
