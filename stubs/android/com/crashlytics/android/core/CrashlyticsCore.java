// Stand-in for Crashlytics core (not served / cannot reach its servers here): a settings holder, nothing is reported.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public static class Builder {
        /**
         * The flag is ignored here; in Crashlytics it turns reporting off.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
