/*
 * Shows a row of star ImageViews, one per maxRate, and sets each star's drawable level from a
 * possibly fractional value. readAttributes builds the stars once from XML attributes. When
 * ratable, pressing a star previews that count, releasing restores the stored value, and clicking
 * commits it through setValue, which notifies the listener only on change.
 */
package com.android.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.base.R;

public class RateView extends LinearLayout {

    // Values

    private int maxRate;
    /**
     * Stored clamped to the range 0 to maxRate. It can hold fractions, although setValue takes an
     * int.
     */
    private float value;

    private int starPadding;
    private boolean ratable;

    // Internal


    private ImageView[] stars;

    private static final int defaultStarDrawable = R.drawable.xlxl_rate_view_star;
    private int starDrawable;
    private RateChangeListener rateChangeListener;

    // Constructor

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    // API

    public float getValue() {
        return value;
    }

    public RateView setValue(int value) {
        // applyValue redraws the stars and reports whether the clamped value differs from the
        // stored one. For example, with maxRate 5 and value 5, setValue(7) clamps to 5 and fires
        // no callback.
        if (applyValue(value)) {
            this.value = Math.max(0, Math.min(value, maxRate));
            if (rateChangeListener != null) {
                rateChangeListener.onRateChanged(this.value);
            }
        }
        return this;
    }

    public RateView setRateChangeListener(RateChangeListener rateChangeListener) {
        this.rateChangeListener = rateChangeListener;
        return this;
    }

    // Private Method

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RateView, 0, 0);
        try {
            maxRate = a.getInt(R.styleable.RateView_rate_max, 5);
            value = a.getInt(R.styleable.RateView_rate_value, 0);
            starDrawable = a.getResourceId(R.styleable.RateView_rate_drawable, defaultStarDrawable);
            starPadding = a.getDimensionPixelSize(R.styleable.RateView_rate_star_padding, 20);
            ratable = a.getBoolean(R.styleable.RateView_ratable, false);
            // The stars must exist before updateStars indexes them. Defaults are 5 stars, value 0
            // and 20 px padding.
            buildStars();
            updateStars(value);
        } finally {
            a.recycle();
        }
    }

    private void buildStars() {
        stars = new ImageView[maxRate];
        for (int index = 0; index < maxRate; index++) {
            // layout
            ImageView star = new ImageView(getContext());

            // image
            star.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            star.setImageResource(starDrawable);
            star.setPadding(starPadding, 0, starPadding, 0);

            // state & listener
            star.setTag(index + 1);
            if (index < value) {
                star.setSelected(true);
            } else {
                // Stars at or above the initial value get enabled set to ratable. Stars below it
                // are only marked selected.
                star.setEnabled(ratable);
            }
            if (ratable) {
                star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setValue((Integer) v.getTag());
                    }
                });
                star.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // While a star is pressed its count is previewed. On any other touch state
                        // the stored value is redrawn. Returning false lets the click still reach
                        // setValue.
                        if (v.isPressed()) {
                            applyValue((Integer)v.getTag());
                        } else {
                            updateStars(value);
                        }
                        return false;
                    }
                });
            }

            // add to parent
            LayoutParams starLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            starLayout.weight = 1;
            starLayout.gravity = Gravity.CENTER_VERTICAL;
            addView(star, starLayout);

            // cache
            stars[index] = star;
        }
    }

    private boolean applyValue(int value) {
        // update ui
        return updateStars(value);
    }

    /**
     * Worked example with maxRate 5 and value 3.3: stars 0 to 2 get level 1, star 4 gets level 3,
     * and star 3 gets level 2 because the fraction 0.3 is below 0.5. With 3.7 star 3 gets level 1,
     * and with 3.0 it gets level 3.
     */
    private boolean updateStars(float value) {
        // normalize input
        if (value < 0) {
            value = 0;
        } else if (value > maxRate) {
            value = maxRate;
        }
        // value parts
        int fullStarCount =  (int) value;
        float decimal = value - fullStarCount;

        // update levels
        for (int i = 0; i < fullStarCount; i++) {
            stars[i].setImageLevel(1);
        }
        // Starts one past the partial star, which is handled below.
        for (int i = fullStarCount + 1; i < maxRate; i++) {
            stars[i].setImageLevel(3);
        }
        // Skipped when the value is exactly maxRate, since there is no partial star then.
        if (fullStarCount < maxRate) {
            if (decimal < Float.MIN_VALUE) {
                stars[fullStarCount].setImageLevel(3);
            } else if ((decimal > 0) && (decimal < 0.5)) {
                stars[fullStarCount].setImageLevel(2);
            } else {
                stars[fullStarCount].setImageLevel(1);
            }
        }

        // Compares the clamped argument against the stored value without modifying it.
        return this.value != value;
    }

    // Rate Change Listener

    public interface RateChangeListener {
        public void onRateChanged(float newValue);
    }

}
