/*
 * Vertical LinearLayout that draws a timeline in its left padding. Each child gets a dot beside
 * its vertical centre, and a thin line runs down the left side when there are two or more
 * children. The first child's dot is accented and has a translucent halo. Colours and radius are
 * fixed in initView, and onDraw reads child positions from the finished layout.
 */
package com.android.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *  线性布局
 */
public class ChainLayout extends LinearLayout {

    private static final int ACCENT_COLOR = Color.parseColor("#FF8ABD");
    private static final int NEUTRAL_COLOR = Color.parseColor("#EEEEEE");

    private int lineColor;
    private int dotRadius;
    private int primaryDotColor;
    private int secondaryDotColor;

    public ChainLayout(Context context) {
        super(context);
        initView();
    }

    public ChainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // A default left padding is set only when none was given, because the dots sit at the
        // padding's midpoint; with zero padding x would be 0 and the dots would be half clipped.
        if (getPaddingLeft() == 0) {
            setPadding(65, 0, 0, 0);
        }
        dotRadius = 9;
        primaryDotColor = ACCENT_COLOR;
        secondaryDotColor = lineColor = NEUTRAL_COLOR;
        // LinearLayout skips onDraw when it has no background, so drawing is turned on explicitly.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = getChildCount();
        if (childCount > 0) {
            View firstChild = getChildAt(0);
            // This is the centre of the left padding, rounded: with the default 65 px padding,
            // x=(65+1)/2=33.
            int x = (getPaddingLeft() + 1) / 2;
            int y = (int) (firstChild.getY() + (firstChild.getHeight() + 1) / 2);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (childCount > 1) {
                paint.setColor(lineColor);
                paint.setStrokeWidth(1.0f);
                // The line starts at the first dot and runs to the bottom edge of the view, not to
                // the last dot.
                canvas.drawLine(x, y, x, getHeight(), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(primaryDotColor);
            canvas.drawCircle(x, y, dotRadius, paint);
            // The primary colour's RGB is kept and its alpha is set to 0x50 (80 of 255), giving a
            // translucent ring 4 px wider than the solid dot drawn under it.
            int haloColor = primaryDotColor & 0x00ffffff | 0x50000000;
            paint.setColor(haloColor);
            canvas.drawCircle(x, y, dotRadius + 4, paint);
            paint.setColor(secondaryDotColor);
            for (int index = 1; index < childCount; index++) {
                View view = getChildAt(index);
                float cy = view.getY() + (view.getHeight() + 1) / 2;
                canvas.drawCircle(x, cy, dotRadius, paint);
            }
        }
    }
}
