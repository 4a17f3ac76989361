/*
 * Wraps text in a SpannableString and chains colour and size spans onto it. build returns that
 * same object, so later calls still change what it returned.
 */
package com.android.base.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a SpannableString with colour and size spans over [start, end).
 */
public class SpanBuilder {

    private final SpannableString text;

    private SpanBuilder(CharSequence text) {
        this.text = new SpannableString(text);
    }

    public static SpanBuilder create(CharSequence text) {
        return new SpanBuilder(text);
    }

    public SpanBuilder textColor(int color, int start, int end) {
        // Exclusive on both ends: text inserted at start or end does not take the span.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder textSize(int sp, int start, int end) {
        // true means sp is in scaled pixels, not raw pixels.
        text.setSpan(new AbsoluteSizeSpan(sp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString build() {
        return text;
    }
}
