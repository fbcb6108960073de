/*
 * Checks, through the Harness start and the library stubs, what MainActivity does with the banner,
 * the purchase end, store and share links, the promo download and cross-promotion. It also covers
 * Play Games sign-in, scores and achievements, analytics hits and a few small queries. The stubs
 * make the outside visible: AdView answers a load from the device's active network, the tracker
 * logs each hit under Analytics as its id, a space, the hit type and its fields, and
 * GoogleApiClient keeps in its fields what Games sent. Tests that need a failure take the device
 * offline before start with offline() and bring it back with online().
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.galsatix.sudoku.free.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Banner, purchase end, links, cross-promotion, Play Games, analytics and small calls, through the stand-ins. */
public class ServiceJobsTest extends Harness {
    /**
     * Matches the Tracker prefix: the tracking id followed by one space, ahead of the hit type.
     */
    private static final String TRACKER = "UA-00000000-0 ";

    /**
     * The GL view's bottom margin is the room kept for the banner, 0 when none shows.
     */
    private int bottomMargin() {
        return ((FrameLayout.LayoutParams) glView().getLayoutParams()).bottomMargin;
    }

    /**
     * Gives the newest Analytics hit, and fails on an empty log.
     */
    private static String lastHit() {
        List<String> hits = log("Analytics");
        return hits.get(hits.size() - 1);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call reads the next
     * activity started and two calls never see the same one.
     */
    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void aLoadedBannerShowsBelowTheGameAndOpensWithAnEvent() {
        start();
        // The margin equals the smart banner height, which AdSize picks from the screen height in
        // dp; for example, a screen 470dp high at density 1 gets 50dp, which is 50 pixels.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity), bottomMargin());
        assertEquals(View.VISIBLE, banner().getVisibility());
        // A click makes AdView call onAdOpened, which shows up as an onPresentScreen event.
        banner().performClick();
        assertEquals(TRACKER + "event [GoogleAds, onPresentScreen, 0, 0]", lastHit());
        j.showBanner(2);
        assertTrue(log("TTF_ads").contains("show adventure: 2"));
    }

    @Test
    public void aFailedBannerIsHiddenWithAnEvent() {
        offline();
        // Offline before start, the banner's load fails with network error code 2, so the banner
        // is hidden, the margin is 0 and the code lands in the event label.
        start();
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(0, bottomMargin());
        assertTrue(log("Analytics").contains(TRACKER + "event [GoogleAds, onFailedToReceiveAd: 2, 0, 0]"));
    }

    @Test
    public void inLandscapeTheBannerUpdateWaitsForPortrait() {
        NetworkInfo network = offline();
        start();
        // In landscape, coming back online, toggling focus and running the looper for a second
        // still leaves the banner gone.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        online(network);
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner().getVisibility());
        // Back in portrait, after idle() the banner shows and its full height is kept as the
        // margin.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity), bottomMargin());
    }

    @Test
    public void purchaseEndMakesTheFullVersionWithoutBanner() {
        start();
        // After idle(), the full version is set and the banner is destroyed, hidden and its margin
        // removed.
        j.onBuyEnd();
        idle();
        assertTrue(activity.fullVersion);
        assertTrue(log("Ads").get(log("Ads").size() - 1).startsWith("destroy "));
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(0, bottomMargin());
    }

    @Test
    public void storeAndShareLinksOpen() {
        start();
        // The rate link opens the free package's store page, and doBay(0, 1) opens the full
        // package's.
        j.callRateGame();
        assertEquals("market://details?id=com.galsatix.sudoku.free", opened());
        j.doBay(0, 1);
        assertEquals("market://details?id=com.galsatix.sudoku.full", opened());
        // The text is URL-encoded, with the space becoming %20, and put in place of the asterisk;
        // with no asterisk, as in the static call below, it is appended.
        j.openShareUrl("http://share.example/?text=*", "good game");
        assertEquals("http://share.example/?text=good%20game", opened());
        MainActivity.openShareUrl("http://share.example/?text=", "good game");
        assertEquals("http://share.example/?text=good%20game", opened());
    }

    @Test
    public void theStartDownloadsThePromoForTheEngine() throws Exception {
        // stop() in finally closes the server even when start or the wait fails.
        PromoServer.start();
        try {
            start();
            // waitForLog runs the UI thread and polls every 20 ms, for up to ten seconds, until
            // the engine call shows.
            waitForLog("libmain", "native_update_promo");
        } finally {
            PromoServer.stop();
        }
        // The engine gets the promo URL and text, and PromoHelper's static fields keep the same
        // pair.
        assertTrue(engine().contains("native_update_promo(market://details?id=com.galsatix.solitaire, Solitaire)"));
        assertEquals("market://details?id=com.galsatix.solitaire", PromoHelper.PromoURL);
        assertEquals("Solitaire", PromoHelper.PromoText);
    }

    @Test
    public void withoutThePromoServerTheFailureIsLoggedAndThePromoStays() throws Exception {
        // The URL is read before start, so the check compares against whatever the static field
        // held, not a fixed value.
        String url = PromoHelper.PromoURL;
        start();
        waitForLog("TTF", "Failed downloadPromo");
        assertTrue(log("TTF").contains("Failed downloadPromo"));
        assertEquals(url, PromoHelper.PromoURL);
    }

    @Test
    public void crossPromotionLaunchesTheInstalledGameElseItsStorePage() {
        start();
        PromoHelper.PromoURL = "market://details?id=com.galsatix.solitaire";
        // With the game not installed, the promo URL itself is opened.
        j.openCrossPromo();
        assertEquals(PromoHelper.PromoURL, opened());

        ComponentName game = new ComponentName("com.galsatix.solitaire", "com.galsatix.solitaire.Main");
        // Registering an activity with a MAIN/LAUNCHER filter for the package makes the game count
        // as installed, so the next call starts that component instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        j.openCrossPromo();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());

        j.openPromo("market://details?id=org.other.game");
        assertEquals("market://details?id=org.other.game", opened());
    }

    @Test
    public void screensWaitForTheSignInAndTheFirstSignInTellsTheEngineOnce() {
        start();
        // The screen waits for the sign-in, so nothing starts until idle() lets the sign-in
        // finish; then the pending leaderboards screen starts with request code 1001, and the
        // sign-in is logged as an event.
        j.showLeaderboards();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, leaderboards.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
        assertTrue(log("Analytics").contains(TRACKER + "event [onSignInSucceeded, 0, 0, 0]"));
        // Once signed in, the achievements screen starts at once, with code 1002.
        j.showAchievements();
        assertEquals(1002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A second sign-in success does not tell the engine again: native_GameCircleInited appears
        // only once.
        activity.onSignInSucceeded();
        assertEquals(1, engine().stream().filter("native_GameCircleInited()"::equals).count());
    }

    @Test
    public void aSignInWithoutNetworkFailsAndDropsThePendingScreen() {
        NetworkInfo network = offline();
        start();
        // Offline, the sign-in that the screen asked for fails.
        j.showAchievements();
        idle();
        assertFalse(j.isSignedGPlus());
        online(network);
        // Back online, testGPlus signs in, but the achievements screen asked for earlier is not
        // started.
        j.testGPlus();
        idle();
        assertTrue(j.isSignedGPlus());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void achievementsAndScoresGoToTheirIdsOnceSignedIn() {
        start();
        GoogleApiClient client = activity.getGameHelper().getApiClient();
        // Before any sign-in, unlocks and scores reach nothing, and the client's collections stay
        // empty.
        j.unlockAchievement(1);
        j.sendLeaderboards(0, 95);
        assertTrue(client.unlockedAchievements.isEmpty());
        assertTrue(client.scores.isEmpty());
        j.doSignGPlus();
        idle();
        j.unlockAchievement(1);
        j.unlockAchievement(5);
        j.sendLeaderboards(0, 95);
        j.sendLeaderboards(3, 7);
        j.sendLeaderboards(6, 1);
        // Indices 1 and 5 leave only one achievement id unlocked. Scores map by index: 0 goes to
        // best time medium as 95 × 1000 = 95000, 3 goes to puzzles solved medium as 7, and index 6
        // adds no entry.
        assertEquals(Set.of(activity.getString(R.string.achievement_fast_mind)), client.unlockedAchievements);
        assertEquals(Map.of(activity.getString(R.string.leaderboard_best_time__medium), 95000L,
                activity.getString(R.string.leaderboard_puzzles_solved__medium), 7L), client.scores);
    }

    @Test
    public void theEngineAndUncaughtExceptionsReachAnalytics() throws Exception {
        List<Throwable> crashed = new ArrayList<>();
        // start() runs after this handler is set, and the crash below must both produce analytics
        // hits and still reach this handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crashed.add(throwable));
        start();
        j.logEvent("solved");
        assertEquals(TRACKER + "event [solved, 0, 0, 0]", lastHit());
        j.logEventTime("level", "easy", "time", 42);
        // Timing hits list category, interval, name and label, here level, 42, easy and time.
        assertEquals(TRACKER + "timing [level, 42, easy, time]", lastHit());
        j.logEventParam("menu", "item", "rate");
        assertEquals(TRACKER + "event [menu, item, rate, 0]", lastHit());

        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The uncaught handler runs on the dying thread before that thread ends, so join() also
        // waits for its hits.
        thread.join();
        List<String> hits = log("Analytics");
        // The crash gives an event whose label starts with the message and then the test class
        // from the trace, followed by a fatal exception hit carrying the message.
        assertTrue(hits.get(hits.size() - 2).startsWith(TRACKER + "event [uncaughtException, boom, com.galsatix.sudoku.ServiceJobsTest"));
        assertEquals(TRACKER + "exception [boom, true]", hits.get(hits.size() - 1));
        assertEquals("boom", crashed.get(0).getMessage());
    }

    @Test
    public void smallCallsAnswerTheEngine() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        start();
        // getNumber returns the ANDROID_ID set above.
        assertEquals("device-7", MainActivity.getNumber());
        assertFalse(MainActivity.isPaused());
        // isPaused turns true on focus loss as well as on pause.
        controller.windowFocusChanged(false);
        assertTrue(MainActivity.isPaused());
        controller.windowFocusChanged(true);
        controller.pause();
        assertTrue(MainActivity.isPaused());
        assertTrue(activity.hasConnection());
        offline();
        // hasConnection follows the active network, so it is false once the device is offline.
        assertFalse(activity.hasConnection());
        ShadowLog.clear();
        // nativeCrashed writes exactly one line under TTF.
        j.nativeCrashed();
        assertEquals(List.of("nativeCrashed"), log("TTF"));
    }
}
