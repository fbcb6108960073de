package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Google Analytics v2's EasyTracker (stubs/): the default tracker, and a hit at each activity start and stop. */
public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return GoogleAnalytics.getInstance(null).defaultTracker;
    }

    /** The stand-in needs no context: nothing is sent anywhere. */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        getTracker().send("activityStart", activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        getTracker().send("activityStop", activity.getClass().getName());
    }
}
