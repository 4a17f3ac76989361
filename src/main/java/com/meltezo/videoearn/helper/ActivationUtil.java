/*
 * Keeps a first-activation timestamp and per-key daily claim timestamps in Pref, and shows a
 * guide-video overlay and a custom-layout toast. The code treats a stored 0 as unset, so
 * isActivatedWithin only means something once markActivation has stored a real time.
 */
package com.meltezo.videoearn.helper;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.base.Task;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;

public class ActivationUtil {

    public static void markActivation() {
        long start = Pref.getLong("activation");
        // Only the first call writes; any later call sees a nonzero value and keeps the original
        // time.
        if (start == 0) {
            // 首次激活
            Pref.edit().putLong("activation", System.currentTimeMillis()).apply();
        }
    }

    /**
     * 激活时间
     * @return 激活时间戳
     */
    private static long getActivationTime() {
        return Pref.getLong("activation");
    }

    public static boolean isActivatedWithin(int days) {
        // days is widened by the 24L factor before multiplying, so large counts don't overflow
        // int; e.g. days = 3 gives 259,200,000 ms.
        return System.currentTimeMillis() - getActivationTime() <= (days * 24L * 3600 * 1000);
    }

    public static boolean tryClaimOncePerDay(String key) {
        boolean can = false;
        long lastClaimTime = Pref.getLong(key);
        long current = System.currentTimeMillis();
        // -1 marks the key as spent. A key yields true at most twice: first while unset (0,
        // storing the current time), then once more at least 24 hours later (storing -1). After
        // that, every call returns false.
        if (lastClaimTime != -1) {
            if (lastClaimTime == 0) {
                can = true;
                Pref.edit().putLong(key, current).apply();
            } else if (current - lastClaimTime >= (24 * 3600 * 1000L)) {
                can = true;
                Pref.edit().putLong(key, -1).apply();
            }
        }

        return can;
    }

    public static void showGuideVideo(Fragment from, Task onDestroy) {
        // A detached fragment gets no overlay, so onDestroy never runs.
        if (!from.isDetached()) {
            Overlay.newOverlayWithLayout(R.layout.__guide_video)
                    .setOnDestroyListener(onDestroy)
                    .show(from.getFragmentManager());
        }
    }

    public static void showEmphasisToast(String message) {
        // Inflates against the application context with no parent, so the layout's root must be a
        // TextView or the cast throws.
        TextView tv = (TextView) LayoutInflater.from(App.instance()).inflate(R.layout.__emphasis_toast, null);
        tv.setText(message);
        ToastUtils.show(tv);
    }

}
