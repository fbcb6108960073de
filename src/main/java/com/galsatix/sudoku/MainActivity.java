/*
 * Hosts a full-screen native game. onCreate loads the "main" library, calls j.native_start and
 * adds a GlGame2View. Unless native_start reported a full version, it also lays an ad banner over
 * the bottom of that view. Lifecycle and focus events feed into j.native_pause and
 * j.native_resume, and the paused and hasFocus flags let resume happen only once the activity is
 * both resumed and focused. Static methods reach the live instance through the mainActivity weak
 * reference and switch to the UI thread for view work. Play Games sign-in, leaderboards and
 * achievements run through BaseGameActivity, and actionAfterLogin carries a requested screen
 * across an asynchronous sign-in.
 */
package com.galsatix.sudoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.galsatix.sudoku.free.R;
import net.iharder.Base64;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseGameActivity
{
    /**
     * Log tag shared by this class and PromoHelper.
     */
    public static final String TAG = "TTF";

    /**
     * Ad unit id given to the banner built in createAdView.
     */
    private static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";
    // Request codes for the leaderboard and achievement screens.
    private static final int REQUEST_LEADERBOARD = 1001;
    private static final int REQUEST_ACHIEVEMENTS = 1002;


    private SharedPreferences mPrefs;
    private GlGame2View myView;

    /**
     * Set in onCreate so static entry points can reach the current instance without keeping a
     * destroyed activity alive. It is read through getActivity.
     */
    public static WeakReference<MainActivity> mainActivity;
    public static boolean doExitGame = false;

    private AdView adView;
    private AdsHelper adsHelper;

    /**
     * When set, onResume hands this request on to GlGame2View.recreateGl and clears it, so each
     * request is consumed once.
     */
    public static boolean needRecreateGl;

    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");

        // These static flags outlive the activity within the process, so each is reset here before
        // anything reads it.
        isExit = false;
        doExitGame = false;
        needRecreateGl = false;
        enableGLRender = true;
        mainActivity = new WeakReference<>(this);
        SoundManager.init();

        // Client selection and connect-on-start are configured before super.onCreate runs. With
        // connect-on-start off, sign-in begins only from the show and sign methods below.
        setRequestedClients(BaseGameActivity.CLIENT_GAMES);

        enableDebugLog(true);
        getGameHelper().setConnectOnStart(false);

        // The no-title feature must be requested before any content view is set, which happens
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // android 2.3+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        EasyTracker.getInstance().setContext(this);
        Tracker tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");
        GoogleAnalytics.getInstance(this).setDefaultTracker(tracker);
        // The prior default handler is captured so the crash is still passed on after being
        // reported, which keeps the normal crash behaviour.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(final Thread thread, final Throwable pThrowable)
            {
                Log.e(TAG, "uncaughtException", pThrowable);
                StringBuilder sb = new StringBuilder();
                int i = 0;
                // Only the top frames are kept. Because i is compared before it increments past 1,
                // elements 0, 1 and 2 are appended and the loop breaks after the third.
                for(StackTraceElement elem: pThrowable.getStackTrace())
                {
                    sb.append(elem.toString());
                    sb.append("\n");
                    if(i++ > 1) break;
                }
                String stack = sb.toString();
                // Caps the reported stack at 349 characters; for example, a 400-character stack is
                // cut to its first 349.
                if(stack.length() > 350)
                    stack = stack.substring(0, 349);
                EasyTracker.getTracker().sendEvent("uncaughtException", pThrowable.getMessage(), stack, 0l);
                EasyTracker.getTracker().trackException(pThrowable.getMessage(), true);
                if(previousHandler != null)
                    previousHandler.uncaughtException(thread, pThrowable);
            }
        });

        // The library must be loaded before the first native call on j below.
        System.loadLibrary("main");

        PackageManager pm = this.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( this.getPackageName(), 0);
        } catch (final NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        // The result decides whether this is the full version; when it is false, ads are created
        // below and kept through later layout updates. getNumber supplies the device identifier.
        fullVersion = j.native_start(ai.sourceDir, getAssets(), getFilesDir().toString(), Locale.getDefault().toString(), getNumber());
        Log.d(TAG, "fullVersion=" + fullVersion);
        mPrefs = getPreferences(MODE_PRIVATE);

        // Logs a Base64 SHA digest of each signing certificate; lookup or digest failures are
        // ignored.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(TAG, Base64.encodeBytes(md.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {
        }

        myView = new GlGame2View(this);

        final android.widget.FrameLayout.LayoutParams lv = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.FILL_PARENT,
                android.widget.FrameLayout.LayoutParams.FILL_PARENT);

        // Fixes isAdUp before the game view's gravity is chosen. Passing false means no UI-thread
        // relayout is posted yet.
        updateAdType(false);

        lv.gravity = (isAdUp ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP);
        setContentView(myView, lv);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        adsHelper = new AdsHelper();
        // The banner is added only for the free version. Otherwise adView stays null, which later
        // methods test.
        if(!fullVersion)
            createAdView();
        myView.setVisibility(View.VISIBLE);
    }

    /**
     * Always puts the banner at the bottom with a smart banner size; updateAdType and
     * updateAdsInternal read both fields.
     */
    public void calcAdsType()
    {
        isAdUp = false;
        adBannerType = AdSize.SMART_BANNER;
    }

    /**
     * Recomputes banner placement and passes isAdUp to j.set_ads_pos. With changeView true, it
     * posts a forced relayout that keeps the present hasAds value, so margins are reapplied even
     * when visibility is unchanged. It does nothing for the full version.
     */
    public void updateAdType(boolean changeView)
    {
        if(!fullVersion)
        {
            calcAdsType();

            j.set_ads_pos(isAdUp);
            if(changeView)
            {
                final MainActivity activity = getActivity();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.updateAdsInternal(hasAds, true);
                    }
                });
            }
        }
    }

    /**
     * Static entry point that moves to the UI thread. Because force is false, asking again for the
     * current state changes nothing.
     */
    public static void updateAds(final boolean add)
    {
        final MainActivity activity = getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.updateAdsInternal(add, false);
            }
        });
    }

    /**
     * Adds the banner over the game view with addContentView rather than replacing it, anchors it
     * by isAdUp and starts loading at once. The game view gets no margin until updateAdsInternal
     * runs.
     */
    private void createAdView()
    {
        adView = new AdView(this);
        adView.setAdUnitId(AD_ID);
        adView.setAdSize(adBannerType);
        adView.setAdListener(adsHelper);

        final android.widget.FrameLayout.LayoutParams lv = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        if(isAdUp)
            lv.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
        else
            lv.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
        addContentView(adView, lv);
        AdRequest ar = new AdRequest.Builder().build();

        adView.loadAd(ar);

    }

    /**
     * Reports whether any active network is known; it does not check that the network is
     * connected.
     */
    public boolean hasConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "orientation change=" + getResources().getConfiguration().orientation);
        // Once the device reaches portrait, this replays an update that updateAdsInternal
        // deferred, using the arguments it saved.
        if (needUpdateOrientation && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.needUpdateOrientation = false;
            final MainActivity activity = getActivity();
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    activity.updateAdsInternal(needUpdateOrientationAds, needUpdateOrientationForce);
                }
            });
        }
    }

    /**
     * Arguments saved by updateAdsInternal when it is called outside portrait.
     */
    boolean needUpdateOrientation;
    boolean needUpdateOrientationAds;
    boolean needUpdateOrientationForce;

    /**
     * Shows or hides the banner and shrinks the game view to make room. Layout happens only in
     * portrait; in any other orientation the arguments are stored for onConfigurationChanged.
     * Without force, a call whose add equals hasAds returns early.
     */
    private void updateAdsInternal(boolean add, boolean force)
    {
        if(!fullVersion)
        {
            Log.e(TAG, "orientation=" + getResources().getConfiguration().orientation);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                needUpdateOrientation = true;
                needUpdateOrientationAds = add;
                needUpdateOrientationForce = force;
            }
            else
            {
                this.needUpdateOrientation = false;
                Log.e(TAG, "updateAdsInternal0: " + add + ", hasAds=" + hasAds);
                if(hasAds == add && !force)
                    return;
                hasAds = add;
                Log.e(TAG, "updateAdsInternal: " + add + ", isAdsUp: " + isAdUp);
                // For example, with a 50-pixel banner at the bottom and ads shown, the game view
                // gets a 50-pixel bottom margin so the banner does not cover it. When the banner
                // is hidden, the margin is 0.
                int adSize = adBannerType.getHeightInPixels(this);

                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The game view is anchored to the side opposite the banner, and its margin is
                // taken on the banner side.
                fp.gravity = (isAdUp ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP);

                if (isAdUp)
                    fp.setMargins(0, hasAds ? adSize : 0, 0, 0);
                else
                    fp.setMargins(0, 0, 0, hasAds ? adSize : 0);
                myView.setLayoutParams(fp);

                FrameLayout.LayoutParams lv2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (isAdUp)
                    lv2.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
                else
                    lv2.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
                // adView exists here, because onCreate created it whenever fullVersion was false,
                // and onBuyEnd sets fullVersion before the banner is cleared.
                adView.setLayoutParams(lv2);
                adView.setVisibility(hasAds ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Whether the banner is currently laid out as visible; updateAdsInternal compares against it
     * to skip repeat calls.
     */
    private boolean hasAds = false;
    private boolean isAdUp = false;
    private AdSize adBannerType = AdSize.SMART_BANNER;

    /**
     * Marks the purchase at once so later ad updates stop, then removes the banner on the UI
     * thread if one exists.
     */
    public static void onBuyEnd()
    {
        Log.i(TAG, "onBuyEnd()");
        MainActivity activity = getActivity();
        activity.fullVersion = true;
        if(activity.adView != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    activity.onBuyEndInternal();
                }
            });
        }
    }

    /**
     * Hides and destroys the banner and returns the game view to full size with no margins.
     * Exceptions are logged so a failed teardown does not escape the UI thread.
     */
    private void onBuyEndInternal()
    {
        try
        {
            if(adView != null)
                 {
                     adView.setVisibility(View.GONE);
                     adView.destroy();
                 }

                 FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                 fp.gravity = android.view.Gravity.TOP;
                 fp.setMargins(0, 0, 0, 0);
                 myView.setLayoutParams(fp);

                adView = null;
                Log.i(TAG, "onBuyEnd() ended");
        }
        catch(Exception ex)
        {
            Log.e(TAG, "onBuyEndInternal failed", ex);
        }
    }

    /**
     * Returns the device's ANDROID_ID, or "empty" when it is null or blank, or "android" if
     * reading it throws.
     */
    public static String getNumber()
    {
        String uniqueId = "";
        try
        {
            uniqueId = Settings.Secure.getString(getActivity().getContentResolver(),  Settings.Secure.ANDROID_ID);
            if(uniqueId == null || uniqueId.length() == 0)
                uniqueId = "empty";
        }
        catch(Exception ex)
        {
            Log.e(TAG, "Failed get number", ex);
            uniqueId = "android";
        }
        return uniqueId;
    }

    /**
     * Logs and returns null once the referenced activity has been collected.
     */
    public static MainActivity getActivity()
    {
        if(mainActivity == null)
        {
            Log.e(TAG, "mainActivity is null");
        }
        MainActivity activity = mainActivity.get();
        if(activity == null)
        {
            Log.e(TAG, "activity is null");
        }
        return activity;
    }

    /**
     * Starts false and is set from native_start in onCreate or by onBuyEnd. While it is true, the
     * ad layout methods do nothing.
     */
    public boolean fullVersion = false;
    /**
     * Set by exitGame so the pause and focus handlers skip native calls while the process shuts
     * down.
     */
    static public boolean isExit = false;

    /**
     * Static render switch: turned on in onCreate, onStart and on resume with focus, and turned
     * off in onStop and on focus loss.
     */
    public static boolean enableGLRender = true;
    /**
     * paused and hasFocus together gate native resume, so it runs only when the activity is both
     * resumed and focused, whichever event comes last.
     */
    private boolean paused = false;
    private boolean hasFocus = false;

    public void onPause()
    {
        super.onPause();
        if(isExit)
            return;
        paused = true;
        Log.i(TAG, "-- onPause");
        if(adsHelper != null)
            adsHelper.onPause(this);
        j.native_pause();
    }

    public static void recreateGl()
    {
        Log.i(TAG + "_gl", "---recreateGl");
        final MainActivity activity = getActivity();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                activity.myView = new GlGame2View(activity);
                activity.setContentView(activity.myView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            }
        });
    }

    public static long lastDraw = 0;
    public static final boolean TRACE = true;

    public void onResume()
    {
        super.onResume();
        if(needRecreateGl)
        {
            Log.i(TAG + "_gl", "needRecreateGl");
            GlGame2View.recreateGl = true;
            needRecreateGl = false;
        }

        if(adsHelper != null)
            adsHelper.onResume(this);
        paused = false;
        Log.i(TAG, "-- onResume hasFocus=" + hasFocus);

        // Without focus, native resume waits for onWindowFocusChanged.
        if (hasFocus)
        {
            enableGLRender = true;
            j.native_resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean p_hasFocus)
    {
        super.onWindowFocusChanged(p_hasFocus);
        // Focus is recorded even during exit, so isPaused stays accurate.
        this.hasFocus = p_hasFocus;
        if(isExit)
            return;

        Log.i(TAG, "-- onWindowFocusChanged hasFocus=" + hasFocus + ", paused=" + paused);
        // Focus changes while paused are ignored here; onResume handles resuming.
        if(hasFocus && !paused)
        {
            Log.i(TAG, "native_resume");
            enableGLRender = true;
            updateAds();
            j.native_resume();
        }
        if(!hasFocus && !paused)
        {
            Log.i(TAG, "native_pause");
            enableGLRender = false;
            j.native_pause();
        }
    }

    /**
     * One second after focus is gained, reapplies full-screen, relayouts the game view and
     * requests a new ad. It is skipped without focus, a banner or a view, and errors inside the
     * delayed task are swallowed.
     */
    private void updateAds()
    {
        if(!hasFocus || adView == null || myView == null)
            return;
        myView.postDelayed(new Runnable()
        {
            public void run()
            {
                try
                {
                    Log.e(TAG,"updateAds");
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    myView.requestLayout();
                    AdRequest ar = new AdRequest.Builder().build();
                    adView.loadAd(ar);
                }
                catch (Throwable e)
                {
                }
            }
        }, 1000);
    }

    public void onDestroy()
    {
        Log.i(TAG, "-- onDestroy()");

        if (adView != null)
            adView.destroy();

        if(adsHelper != null)
            adsHelper.dispose();

        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);

        Log.i(TAG, "-- onStop()");
        enableGLRender = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, "-- onStart()");
        EasyTracker.getInstance().activityStart(this);

        enableGLRender = true;
        // Each start forces a banner relayout through updateAdType.
        updateAdType(true);

        final MainActivity activity = this;
        // The promo download does network I/O, so it runs on its own thread; PromoHelper returns
        // to the UI thread with its result.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PromoHelper.downloadPromo(activity);
            }
        }).start();
    }

    @Override
    public void onBackPressed()
    {
        // Back is handed to native code instead of super, so the default finish on back does not
        // happen here.
        j.native_back_pressed();
    }

    /**
     * True when there is no live activity, when it is paused, or when it lacks window focus.
     */
    public static boolean isPaused()
    {
        MainActivity activity = getActivity();

        return activity == null || activity.paused || !activity.hasFocus;
    }

    /**
     * isExit is set before finish, so lifecycle callbacks during teardown skip native pause and
     * resume; System.exit then ends the process.
     */
    public static void exitGame()
    {
        Log.i(TAG, "-- exitGame()");
        SoundManager.stopAll();
        isExit = true;
        MainActivity activity = getActivity();
        activity.finish();
        System.exit(0);
    }

    /**
     * Only query is URL-encoded; request is used as given and must already form a valid URL
     * prefix.
     */
    public static void openShareUrl(String request, String query)
    {
        String safeUrl = request + Uri.encode(query);
        Log.i("safe url", safeUrl);
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(safeUrl));
        getActivity().startActivity(browserIntent);
    }

    /**
     * Screen to open after an in-progress sign-in completes.
     */
    enum ActionAfterLogin {None, ShowLeaderboards, ShowAchievements};

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    private ActionAfterLogin actionAfterLogin = ActionAfterLogin.None;
    /**
     * Ensures j.native_GameCircleInited runs only on the first successful sign-in of this
     * instance.
     */
    private boolean gameCircleInited = false;

    @Override
    public void onSignInFailed()
    {
        Log.e(TAG, "onSignInFailed");
        // A failed sign-in drops any pending screen, so a later success does not open it.
        actionAfterLogin = ActionAfterLogin.None;
    }

    @Override
    public void onSignInSucceeded()
    {
        Log.i(TAG, "onSignInSucceeded");

        if(!gameCircleInited)
        {
            j.logEvent("onSignInSucceeded");
            gameCircleInited = true;
            j.native_GameCircleInited();
        }

        // Opens the screen requested before sign-in, then clears the request.
        if(actionAfterLogin == ActionAfterLogin.ShowLeaderboards)
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),REQUEST_LEADERBOARD);
        else if(actionAfterLogin == ActionAfterLogin.ShowAchievements)
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),REQUEST_ACHIEVEMENTS);
        actionAfterLogin = ActionAfterLogin.None;
    }

    /**
     * The index order maps the integer codes given to unlockAchievement onto achievement string
     * ids, so reordering changes which achievement each code unlocks.
     */
    private List<Integer> achievementsList = Arrays.asList(R.string.achievement_professional, R.string.achievement_fast_mind,
            R.string.achievement_who_needs_paper, R.string.achievement_ah_thats_how, R.string.achievement_captivating);

    /**
     * The same mapping applies for sendLeaderboards; indices 0 to 2 are the best-time boards.
     */
    private List<Integer> leaderboardsList = Arrays.asList(R.string.leaderboard_best_time__medium, R.string.leaderboard_best_time__hard,
            R.string.leaderboard_best_time__pro, R.string.leaderboard_puzzles_solved__medium,
            R.string.leaderboard_puzzles_solved__hard, R.string.leaderboard_puzzles_solved__pro);

    /**
     * Signs in first when needed and records the request, so onSignInSucceeded opens the
     * leaderboards afterwards.
     */
    public void showLeaderboards()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isSignedIn())
                {
                    beginUserInitiatedSignIn();
                    actionAfterLogin = ActionAfterLogin.ShowLeaderboards;
                }
                else
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARD);
            }
        });
    }

    public void showAchievements()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isSignedIn())
                {
                    beginUserInitiatedSignIn();
                    actionAfterLogin = ActionAfterLogin.ShowAchievements;
                }
                else
                    startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
            }
        });
    }

    /**
     * Ignored when not signed in, and codes outside 0 to 4 are logged and dropped. For example,
     * code 1 unlocks the id held in achievement_fast_mind.
     */
    public void unlockAchievement(int code)
    {
        Log.i(TAG, "unlockAchievement: " + code);
        if(!isSignedIn())
            return;
        if(code < 0 || code >= achievementsList.size())
        {
            Log.e(TAG, "unlockAchievement failed id");
            return;
        }
        String id = getString(achievementsList.get(code));
        Log.i(TAG, "unlockAchievement, id: " + id);
        Games.Achievements.unlock(getApiClient(), id);
    }

    public void sendLeaderboards(int code, int value)
    {
        Log.i(TAG, "sendLeaderboards: " + code + ", score: " + value);
        if(!isSignedIn())
            return;
        if(code < 0 || code >= leaderboardsList.size())
        {
            Log.e(TAG, "sendLeaderboards failed id");
            return;
        }
        String id = getString(leaderboardsList.get(code));
        Log.i(TAG, "sendLeaderboards, id: " + id);
        long score = value;
        // Best-time boards 0 to 2 are submitted scaled by 1000, so value 95 on code 1 submits
        // 95000. Codes 3 to 5 submit the value unchanged.
        if(code == 0 || code == 1 || code == 2)
            score *= 1000;
        Games.Leaderboards.submitScore(getApiClient(), id, score);
    }

    /**
     * Starts a user sign-in with no follow-up screen when not already signed in; doSignGPlus below
     * does the same.
     */
    public void testGPlus()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isSignedIn())
                {
                    actionAfterLogin = ActionAfterLogin.None;
                    beginUserInitiatedSignIn();
                }
            }
        });
    }

    public boolean isSignedGPlus()
    {
        return isSignedIn();
    }

    public void doSignGPlus()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isSignedIn())
                {
                    actionAfterLogin = ActionAfterLogin.None;
                    beginUserInitiatedSignIn();
                }
            }
        });
    }

}
