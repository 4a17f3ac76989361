/*
 * Shows the red-packet overlays: a pulsing open button, and a success card with an amount, a
 * spinning light and a slide-up that dismisses itself after three seconds. Each dialog keeps its
 * started animators in a list owned by that call. The overlay's destroy listener cancels and
 * clears that list, so running animations stop however the overlay closes. showGuideRedbagOnce
 * uses a Pref flag so that the first-activation success card appears only once.
 */
package com.meltezo.videoearn.helper;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.CollectionUtils;
import com.android.base.Task;
import com.android.base.helper.MoneyFormat;
import com.android.base.helper.Pref;
import com.android.base.helper.SpanBuilder;
import com.android.base.helper.ViewUtils;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.R;

import java.util.ArrayList;
import java.util.List;

public class RedbagDialogs {

    public static void showGuideRedbagOnce(Fragment from, Task onDestroy) {
        // The flag is saved before the card is shown, so a second call never shows it, even one
        // made while the first card is still open.
        if (!Pref.getBoolean("guide_shown", false)) {
            Pref.edit().putBoolean("guide_shown", true).apply();
            // amount 100 with isRedbag true sends the card down the money-format branch with the
            // red-packet background.
            showRedbagSuccessWithCallback(from.getActivity(), "首次激活1元红包已入账", 100, true, onDestroy);
        }
    }

    public static void showRedbagOpen(final Activity from, final Task onOpen) {
        final List<ObjectAnimator> animators = new ArrayList<>(3);
        Overlay.newOverlayWithLayout(R.layout.__redbag_open).setOnViewCreatedListener(new Overlay.OverlayCreatedListener() {
            @Override
            public void onOverlayCreated(final Overlay overlay, View v) {
                ImageView open = (ImageView) v.findViewById(R.id.redbag_open);

                // 开呀开呀动画
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(open,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)
                ).setDuration(1000);
                // A repeat count of 5 gives six one-second pulses in total; after that the button
                // stays still.
                anim.setRepeatCount(5);
                anim.start();
                animators.add(anim);

                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Task passed as onOpen runs on tap, before dismissal. With null, a
                        // tap neither runs anything nor closes the overlay.
                        if (onOpen != null) {
                            onOpen.run();
                            // Dismisses only after onOpen has run, so any dialog onOpen shows is
                            // started while this overlay is still up.
                            overlay.dismiss();
                        }
                    }
                });
            }
        }).setOnDestroyListener(new Task() {
            @Override
            public void run() {
                // Cancelling here stops a pulse that is still running when the overlay closes
                // before the six cycles end.
                if (CollectionUtils.isNotEmpty(animators)) {
                    for (ObjectAnimator item : animators) {
                        item.cancel();
                    }
                    animators.clear();
                }
            }
        }).show(from.getFragmentManager());
    }

    /**
     * 显示开呀成功弹出
     * @param from 页面
     * @param text 奖励提示语
     * @param amount 金额
     * @param isRedbag 是否为红包金额
     */
    public static void showRedbagSuccess(Activity from, String text, int amount, boolean isRedbag) {
        showRedbagSuccessWithCallback(from, text, amount, isRedbag, null);
    }

    /**
     * 显示开呀成功弹出
     * @param from 页面
     * @param text 奖励提示语
     * @param amount 金额
     * @param isRedbag 是否为红包金额
     */
    public static void showRedbagSuccessWithCallback(Activity from, final String text, final int amount, final boolean isRedbag, final Task callback) {
        // Holds the two animators started below so the destroy listener can cancel them.
        final List<ObjectAnimator> animators = new ArrayList<>(3);
        Overlay.newOverlayWithLayout(R.layout.__redbag_opened).setOnViewCreatedListener(new Overlay.OverlayCreatedListener() {
            @Override
            public void onOverlayCreated(final Overlay overlay, View v) {
                RelativeLayout mask = (RelativeLayout) v.findViewById(R.id.redbag_success_top);
                ImageView amountBg = (ImageView) v.findViewById(R.id.redbag_amount_bg);
                ImageView light = (ImageView) v.findViewById(R.id.redbag_light);
                TextView amountTv = (TextView) v.findViewById(R.id.redbag_amount);
                TextView tip = (TextView) v.findViewById(R.id.redbag_success_tip);

                // tip设置
                tip.setText(SpanBuilder.create("恭喜!\n" + text).textSize(18, 0, 3).build());

                // 设置金额和背景图片
                if (isRedbag) {
                    // The money branch pairs MoneyFormat text with the red-packet background and a
                    // -158 dp bottom margin on the mask. The coin branch uses -135 dp, so each
                    // text and background comes with its own margin.
                    amountTv.setText(MoneyFormat.format(amount) + "元");
                    amountBg.setImageResource(R.mipmap.redbag_amount_bg);
                    ((RelativeLayout.LayoutParams) mask.getLayoutParams()).setMargins(0, 0, 0, ViewUtils.dp2px(-158));
                } else {
                    // Coin amounts print as the raw int on a line above the unit, with no money
                    // formatting.
                    amountTv.setText(amount + "\n金币");
                    amountBg.setImageResource(R.mipmap.redbag_gold_bg);
                    ((RelativeLayout.LayoutParams) mask.getLayoutParams()).setMargins(0, 0, 0, ViewUtils.dp2px(-135));
                }

                // 光效
                ObjectAnimator lightSpin = ObjectAnimator.ofFloat(light, "rotation", 0, 360).setDuration(5000);
                // Linear keeps the 5 s turn at constant speed. No repeat count is set, so the
                // light stops after one full turn.
                lightSpin.setInterpolator(new LinearInterpolator());
                lightSpin.start();
                animators.add(lightSpin);

                // 向上滑入
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(mask, "translationY", 150, 0).setDuration(300);
                // The mask starts 150 px below its laid-out place and eases up to 0 in 300 ms.
                slideUp.setInterpolator(new AccelerateDecelerateInterpolator());
                slideUp.start();
                animators.add(slideUp);

                // Runs 3 s after the view is created. isAdded avoids dismissing an overlay the
                // user already closed, and the callback runs whether or not the dismiss happened.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (overlay.isAdded()) {
                            overlay.dismiss();
                        }
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }, 3000);
            }
        }).setOnDestroyListener(new Task() {
            @Override
            public void run() {
                if (CollectionUtils.isNotEmpty(animators)) {
                    for (ObjectAnimator item : animators) {
                        item.cancel();
                    }
                    animators.clear();
                }
            }
        }).show(from.getFragmentManager());
    }

}
