/*
 * TextView that flips its selected state on every click and shows a check icon as its left
 * compound drawable. The icon comes from the check_icon attribute or falls back to a built-in
 * drawable. initDefaults installs the click wrapper with a null listener, so toggling works even
 * if no caller ever sets a listener.
 */
package com.android.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.base.R;

/**
 *  检查视图
 */
public class CheckView extends TextView {

    protected Drawable checkIcon;

    public CheckView(Context context) {
        super(context);
        initDefaults();
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        loadAttributes(context, attrs);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        loadAttributes(context, attrs);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Every listener is wrapped so that selection flips first; the caller's listener then
        // reads the new state through isSelected.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    protected void updateIcon() {
        if (checkIcon != null) {
            setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, null, null);
        } else {
            // When no check_icon attribute was given, the library's own drawable is used.
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.xlxl_check_view_icon, 0, 0, 0);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        int def = 0;
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckView, def, def);
        try {
            // The checked attribute maps onto the view's selected state and defaults to false.
            setSelected(styledAttributes.getBoolean(R.styleable.CheckView_checked, false));
            checkIcon = styledAttributes.getDrawable(R.styleable.CheckView_check_icon);
            updateIcon();
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            styledAttributes.recycle();
        }
    }

    private void initDefaults() {
        setCompoundDrawablePadding(12);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing null still installs the toggling wrapper through the overridden
        // setOnClickListener.
        setOnClickListener(null);
    }
}
