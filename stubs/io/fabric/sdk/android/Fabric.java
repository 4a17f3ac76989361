// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): with does nothing; nothing is
// sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
