// Stand-in for Fabric, the crash-reporting service's client (not rebuilt here): it only starts
// the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
