package com.android.base.helper;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Input field helpers.
 */
public class InputUtils {

    /**
     * Shows or masks the password, keeping the cursor at the end.
     */
    public static void setPasswordVisible(EditText input, boolean visible) {
        input.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        input.setSelection(input.getText().length());
    }
}
