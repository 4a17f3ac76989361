package com.android.base.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.base.application.BaseApp;

/**
 * Small view helpers.
 */
public class ViewUtils {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        // Callers hide views that may not be inflated yet (Home's red-bag reminder, Prentice's empty view).
        if (view != null) view.setVisibility(View.GONE);
    }

    public static int dp2px(float dp) {
        return Math.round(dp * getDisplayMetrics(BaseApp.instance()).density);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Inflates with the parent's layout params but does not add the view to it.
     */
    public static View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Inflates, adds the view to the parent and returns the view itself.
     */
    public static View inflateLayout(int layoutId, ViewGroup parent) {
        View view = inflate(layoutId, parent);
        parent.addView(view);
        return view;
    }

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
