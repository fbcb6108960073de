package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for the Play Games base activity (stubs/): an activity with a sign-in helper, GameHelper. */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
    public static final int CLIENT_GAMES = GameHelper.CLIENT_GAMES;

    private GameHelper helper;

    public GameHelper getGameHelper() {
        if (helper == null)
            helper = new GameHelper(this, this);
        return helper;
    }

    /** Only the games client is stood in for. */
    protected void setRequestedClients(int clients) {
    }

    protected void enableDebugLog(boolean enabled) {
        getGameHelper().enableDebugLog(enabled);
    }

    protected boolean isSignedIn() {
        return getGameHelper().isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
        getGameHelper().beginUserInitiatedSignIn();
    }

    protected GoogleApiClient getApiClient() {
        return getGameHelper().getApiClient();
    }
}
