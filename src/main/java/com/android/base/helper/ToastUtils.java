package com.android.base.helper;

import android.view.View;
import android.widget.Toast;

import com.android.base.application.BaseApp;

/**
 * Toasts on the application context.
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(View view) {
        Toast toast = new Toast(BaseApp.instance());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A message from the server, kept on screen longer.
     */
    public static void showMessage(String text) {
        Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_LONG).show();
    }
}
