package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics v2 (stubs/): one tracker per tracking id, and the default one. */
public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();
    private final Map<String, Tracker> trackers = new HashMap<>();
    Tracker defaultTracker;

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        return trackers.computeIfAbsent(trackingId, Tracker::new);
    }

    public void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }
}
