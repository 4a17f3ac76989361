// Stand-in for the GDT ad SDK's native ad loader (com.qq.e.ads.nativ.NativeAD; the SDK is not served):
// builds native ads from the app id and the placement id, numbered in the order they are loaded.
package com.qq.e.ads.nativ;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {

    private final String appId, posId;
    private int loaded;

    public NativeAD(String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    /** Up to count ads of this placement; none without an app id or a placement id. */
    public List<NativeADDataRef> loadAD(int count) {
        List<NativeADDataRef> ads = new ArrayList<>(count);
        if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) return ads;
        for (int i = 0; i < count; i++) ads.add(new NativeADDataRef(posId, loaded++));
        return ads;
    }
}
