package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Google Play services client (stubs/): what this client sent, kept in memory. */
public class GoogleApiClient {
    /** leaderboard id to the last score submitted */
    public final Map<String, Long> scores = new HashMap<>();
    public final Set<String> unlockedAchievements = new HashSet<>();
}
