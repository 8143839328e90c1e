// Stand-in for Google Analytics (cannot reach its servers here): keeps the sent hits in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();

    /**
     * Hits stay in this list; Analytics sends them out.
     */
    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
