/*
 * Gives every home tab the same back behaviour: delegate to MainActivity's double-back exit and
 * report the press as handled.
 */
package com.meltezo.videoearn.controller;

import com.android.base.controller.BaseFragment;

public abstract class HomeTab extends BaseFragment {
    @Override
    public boolean onBackPressed() {
        MainActivity.self.exitOnDoubleBack();
        return true;
    }
}
