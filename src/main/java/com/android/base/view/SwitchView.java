/*
 * A CheckView variant whose updateIcon places the check drawable on the right side of the text.
 * When no checkIcon is set, it falls back to the xlxl_switch_view_icon resource instead.
 */
package com.android.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.base.R;

public class SwitchView extends CheckView {

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void updateIcon() {
        if (checkIcon != null) {
            // Left, top and bottom are cleared, so only the right-side icon is shown.
            setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xlxl_switch_view_icon, 0);
        }
    }

}
