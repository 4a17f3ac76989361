package com.android.base.remote;

import com.android.base.LazyList;

/**
 * <p>
 * base of callback response.
 */
public abstract class ResponseCallback<VM> {

    private LazyList owner;
    private RequestBuilder<VM> request;

    public ResponseCallback(LazyList owner) {
        this.owner = owner;
    }

    /** Called when the request is sent (screens show their loading view here). */
    public void onRequestStart(int requestId) {
    }

    /**
     * Needs bind to have run with a non-null request whenever owner is set. Clearing owner means
     * only the first success removes the request from the list.
     */
    public void onSuccess(VM data) {
        if (owner != null) {
            owner.remove(request.release());
            owner = null;
        }
        request = null;
    }

    /** Called when the answer or the failure arrives, before onSuccess or onResponse. */
    public void onRequestEnd(int requestId) {
    }

    ResponseCallback<VM> bind(RequestBuilder<VM> request) {
        this.request = request;
        // Only a bound request with a known owner is tracked in the owner list.
        if (owner != null && request != null) {
            owner.add(request);
        }
        return this;
    }

    public void onResponse(Response<VM> response) {
    }
}
