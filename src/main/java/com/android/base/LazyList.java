package com.android.base;

import com.android.base.remote.Releasable;

import java.util.ArrayList;

/**
 * The requests a page has in flight. The page releases them all when it is destroyed, so no
 * callback reaches a dead page.
 */
public class LazyList extends ArrayList<Releasable> {

    public void release() {
        for (Releasable releasable : new ArrayList<>(this)) {
            releasable.release();
        }
        clear();
    }
}
