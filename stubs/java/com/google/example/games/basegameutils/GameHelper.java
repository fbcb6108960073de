package com.google.example.games.basegameutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper (stubs/): a user-initiated sign-in answers on a
 * later turn of the UI thread, signed in when there is an active network, else failed. It never
 * signs in by itself.
 */
public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static final int CLIENT_GAMES = 1;
    private static final String TAG = "GameHelper";

    private final Context context;
    private final GameHelperListener listener;
    private final GoogleApiClient client = new GoogleApiClient();
    private boolean signedIn;
    private boolean debugLog;

    public GameHelper(Context context, GameHelperListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Nothing connects on start here: only a user-initiated sign-in does. */
    public void setConnectOnStart(boolean connectOnStart) {
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            signedIn = cm.getActiveNetworkInfo() != null;
            if (debugLog)
                Log.d(TAG, "sign-in " + (signedIn ? "succeeded" : "failed"));
            if (signedIn)
                listener.onSignInSucceeded();
            else
                listener.onSignInFailed();
        });
    }
}
