// Stand-in for Fabric (not served / cannot reach its servers here): remembers the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric instance;
    public final List<Object> kits;

    private Fabric(Object[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) instance = new Fabric(kits);
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }
}
