package com.meltezo.videoearn.helper;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {

    /**
     * Wobbles the view around its centre for half a second.
     */
    public static void shake(View view) {
        ObjectAnimator.ofFloat(view, "rotation", 0, -12, 12, -8, 8, -4, 4, 0).setDuration(500).start();
    }
}
