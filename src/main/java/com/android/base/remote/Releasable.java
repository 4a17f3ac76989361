package com.android.base.remote;

/**
 * <p>
 * base of releases object.
 */
public interface Releasable {

    /**
     * Returns the released object, which RequestBuilder uses to return itself.
     */
    public Releasable release();
}
