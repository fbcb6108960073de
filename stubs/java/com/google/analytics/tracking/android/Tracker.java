package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Arrays;

/** Stand-in for a Google Analytics v2 tracker (stubs/): each hit is logged with the tracker id and its fields; no server. */
public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send("event", category, action, label, value);
    }

    public void sendTiming(String category, long intervalInMillis, String name, String label) {
        send("timing", category, intervalInMillis, name, label);
    }

    public void trackException(String description, boolean fatal) {
        send("exception", description, fatal);
    }

    void send(String hitType, Object... fields) {
        Log.i("Analytics", trackingId + " " + hitType + " " + Arrays.toString(fields));
    }
}
