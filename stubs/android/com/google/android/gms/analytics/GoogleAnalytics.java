// Stand-in for Google Analytics (cannot reach its servers here): makes trackers that keep hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * The resource is ignored here, unlike Analytics, which reads the tracker settings from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
