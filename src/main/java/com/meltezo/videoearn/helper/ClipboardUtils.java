package com.meltezo.videoearn.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.meltezo.videoearn.application.App;

public class ClipboardUtils {

    public static void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) App.instance().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
