package com.galsatix.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity in Robolectric as a device would, and reads what reached the engine and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The package signed as an installer signs it; the activity created, started, resumed and focused. */
    protected MainActivity start() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under the tag, oldest first. */
    protected static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** What reached the engine stand-in, libmain. */
    protected static List<String> engine() {
        return log("libmain");
    }

    /** Runs what the UI thread has until a message under the tag holds the text, for ten seconds at most. */
    protected static void waitForLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (log(tag).stream().anyMatch(m -> m.contains(text)))
                return;
            Thread.sleep(20);
        }
    }

    /** Takes the device off the network; gives back the network it had. */
    protected static NetworkInfo offline() {
        NetworkInfo network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        online(null);
        return network;
    }

    protected static void online(NetworkInfo network) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    protected FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    protected GlGame2View glView() {
        return (GlGame2View) content().getChildAt(0);
    }

    protected AdView banner() {
        return (AdView) content().getChildAt(1);
    }

    /** The MediaPlayer that SoundManager holds for the sound index. */
    protected static MediaPlayer player(int idx) {
        SparseArray<?> sounds = ReflectionHelpers.getStaticField(SoundManager.class, "soundTable");
        return ReflectionHelpers.getField(sounds.get(idx), "mp");
    }

    /** The GL view's renderer, which the GL thread calls on a device. */
    protected GLSurfaceView.Renderer renderer() {
        return ReflectionHelpers.getField(glView(), "renderer");
    }
}
