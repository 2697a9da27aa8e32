/*
 * Stand-in for Huawei's analytics SDK, which no registry serves: the one class the app calls, for
 * its "huawei" flavor. It keeps the switch and sends nothing.
 */
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalytics instance;
    private boolean analyticsEnabled;

    private HiAnalytics() {
    }

    public static synchronized HiAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalytics();
        }
        return instance;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }
}
