/*
 * Base for data models: toString renders the object and its fields as JSON using the Gson from
 * GsonProvider.
 */
package com.meltezo.videoearn.remote.model;

import com.android.base.helper.GsonProvider;
import com.android.base.proguard.Keep;

public abstract class BaseVm implements Keep {
    public static final int PAGE_END = -1;
    public static final int PAGE_FIRST = 1;

    @Override public String toString() {
        return GsonProvider.getGson().toJson(this);
    }
}
