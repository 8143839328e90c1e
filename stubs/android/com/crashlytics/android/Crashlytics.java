// Stand-in for Crashlytics (not served / cannot reach its servers here): keeps logs, exceptions and the user id in memory.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    public static final List<String> logs = new ArrayList<>();
    public static final List<Throwable> exceptions = new ArrayList<>();
    public static String userIdentifier;

    public static synchronized void log(int priority, String tag, String msg) {
        logs.add(priority + " " + tag + " " + msg);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static class Builder {
        /**
         * The core passed in is ignored here; Crashlytics' Builder applies it, so a disabled core
         * has no effect.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
