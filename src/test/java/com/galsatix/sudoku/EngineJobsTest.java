/*
 * Drives MainActivity in Robolectric through the Harness base class and checks what each step
 * sends on, mostly by reading the libmain log through engine(). The steps are the start call and
 * layout, pause and resume from the lifecycle and from window focus, GL frames, a pending GL view
 * rebuild, game exit, touches, the back key and sound playback. Each test begins with start(), and
 * most then clear ShadowLog so that engine() holds only the lines the step under test produced.
 * Some checks read private fields through ReflectionHelpers, and the exit test installs a security
 * manager to catch the exit call.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Start, lifecycle, frames, exit, touch, back key and sound, as they reach the engine. */
public class EngineJobsTest extends Harness {
    @Test
    public void startTellsTheEngineAndPlacesTheBannerBelowTheGame() {
        // ANDROID_ID is set before start() so that the last native_start argument, device-7, comes
        // from this secure setting.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        start();
        // The start line carries the APK path, the asset manager, the files directory, the default
        // locale and the device id, each in its toString form and in that order.
        assertTrue(engine().contains("native_start(" + activity.getApplicationInfo().sourceDir + ", "
                + activity.getAssets() + ", " + activity.getFilesDir() + ", " + Locale.getDefault() + ", device-7)"));
        assertFalse(activity.fullVersion);
        // With fullVersion false, the engine is told set_ads_pos(false).
        assertTrue(engine().contains("set_ads_pos(false)"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, glView().getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, glView().getLayoutParams().height);
        // The GL view fills the content frame, and the banner, child 1, sits at its bottom centre.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
    }

    @Test
    public void lifecycleReachesTheEngine() {
        start();
        // Clearing the log after start leaves only the lines caused by the next step.
        ShadowLog.clear();
        controller.pause();
        assertEquals(List.of("native_pause()"), engine());
        controller.resume();
        ShadowLog.clear();
        // Losing focus after a resume pauses the engine again and turns rendering off, so focus
        // counts as well as the activity state.
        controller.windowFocusChanged(false);
        assertEquals(List.of("native_pause()"), engine());
        assertFalse(MainActivity.enableGLRender);
        controller.windowFocusChanged(true);
        // Getting focus back resumes the engine; the earlier pause line stays because the log was
        // not cleared in between.
        assertEquals(List.of("native_pause()", "native_resume()"), engine());
        assertTrue(log("Ads").isEmpty());
        // The banner's answer is posted to the main looper, so no Ads line appears until the
        // looper runs; after one second of idling, the first line is the loaded answer, which
        // needs an active network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(log("Ads").get(0).endsWith(": loaded"));

        // Stopping turns rendering off and starting turns it on again, and each step also reaches
        // the Analytics log through EasyTracker as the two newest hits, stop then start.
        controller.pause().stop();
        assertFalse(MainActivity.enableGLRender);
        controller.start();
        assertTrue(MainActivity.enableGLRender);
        List<String> hits = log("Analytics");
        assertTrue(hits.get(hits.size() - 2).endsWith("activityStop [com.galsatix.sudoku.MainActivity]"));
        assertTrue(hits.get(hits.size() - 1).endsWith("activityStart [com.galsatix.sudoku.MainActivity]"));
        controller.stop().destroy();
        // Destroying the activity ends with the banner destroyed, which AdView logs as destroy
        // followed by its unit id.
        assertTrue(log("Ads").get(log("Ads").size() - 1).startsWith("destroy "));
    }

    @Test
    public void framesReachTheEngineWhileRenderingIsEnabled() {
        start();
        ShadowLog.clear();
        // The renderer is called directly with null GL objects, as no GL thread runs here; a
        // surface create, a 480x800 change and one frame give exactly three engine calls, in that
        // order.
        renderer().onSurfaceCreated(null, null);
        renderer().onSurfaceChanged(null, 480, 800);
        renderer().onDrawFrame(null);
        assertEquals(List.of("native_gl_resume()", "native_gl_resize(480, 800)", "native_gl_render()"), engine());
        controller.pause().stop();
        ShadowLog.clear();
        // After pause and stop, rendering is off, so a frame reaches nothing.
        renderer().onDrawFrame(null);
        assertTrue(engine().isEmpty());
    }

    @Test
    public void aPendingRecreationPutsANewGlViewInPlaceAtTheNextFrame() {
        start();
        GlGame2View old = glView();
        // The static flag asks for a new GL view, which the next frame carries out instead of
        // rendering.
        MainActivity.needRecreateGl = true;
        content().removeView(old);
        content().addView(old, 0);
        ShadowLog.clear();
        renderer().onDrawFrame(null);
        // idle() runs whatever the frame left on the UI thread before child 0 is read again.
        idle();
        assertNotSame(old, glView());
        // The frame that swapped the views sends no render call.
        assertTrue(engine().isEmpty());
    }

    @Test
    public void exitStopsTheSoundsFinishesAndExitsAtTheNextFrame() {
        start();
        j.loadSound("music.mid", 3, 0, 1);
        MediaPlayer music = player(3);
        // exitGame does not exit on the spot; the exit waits for the next frame, which comes after
        // the security manager below is in place.
        j.exitGame();
        // checkPermission is emptied so that installing and later removing this manager, and every
        // other permission check, pass, while checkExit turns an exit into a SecurityException
        // carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            renderer().onDrawFrame(null);
            // Reaching this line means the frame returned without trying to exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps later exits in the same JVM from being
            // blocked.
            System.setSecurityManager(null);
        }
        // Before exiting, the music player was released into END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds one event from x,y pairs: pointer i gets id i and the values at 2i and 2i+1, and an
     * odd trailing value is dropped by the halving. Times, meta and button state, device, edge
     * flags, source and flags are all 0, and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithTheirCodes() {
        start();
        ShadowLog.clear();
        // The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT, so OR-ing this into
        // a pointer action names pointer 1, the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        glView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
        glView().onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 11, 21, 30, 40));
        glView().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 31, 41));
        glView().onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 12, 22, 31, 41));
        glView().onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        glView().onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 6));
        // Each pointer action gives one call with that pointer's coordinates: down 4, a
        // first-pointer move 16, and second pointer down 32 at (30, 40). A two-pointer move gives
        // two calls, 16 for pointer 0 and 128 for pointer 1. The second finger going up gives 64
        // at its own (31, 41), then up gives 8 and cancel 1.
        assertEquals(Arrays.asList("native_on_touch(4, 10, 20)", "native_on_touch(16, 11, 21)", "native_on_touch(32, 30, 40)",
                "native_on_touch(16, 12, 22)", "native_on_touch(128, 31, 41)", "native_on_touch(64, 31, 41)",
                "native_on_touch(8, 12, 22)", "native_on_touch(1, 5, 6)"), engine());
    }

    @Test
    public void backKeyReachesTheEngine() {
        start();
        ShadowLog.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up of the back key give one engine call, not two.
        assertEquals(List.of("native_back_pressed()"), engine());
    }

    @Test
    public void effectsPlayOnTheSoundPoolButNotWhilePaused() {
        start();
        // The pool is a private static in SoundManager, and its played list is a private field of
        // the Robolectric shadow, so both are read by reflection.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "sp");
        List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        // Counting from the current size keeps any sounds played during start out of the check.
        int before = played.size();
        j.loadSound("click.wav", 1, 0, 0);
        j.playSfx(1);
        assertEquals(before + 1, played.size());
        controller.pause();
        // While paused, the effect call is dropped and the count stays the same.
        j.playSfx(1);
        assertEquals(before + 1, played.size());
        j.stopSfx(1);
        // The recorded unloads are a static list that keeps earlier entries, so it is cleared
        // right before stopAll to count only stopAll's unloads, one sample here.
        UnloadRecordingSoundPool.unloaded.clear();
        SoundManager.stopAll();
        assertEquals(1, UnloadRecordingSoundPool.unloaded.size());
    }

    @Test
    public void musicPlaysThroughMediaPlayerAndTellsTheEngineWhenComplete() {
        start();
        j.loadSound("music.mid", 2, 0, 1);
        MediaPlayer music = player(2);
        idle();
        assertTrue(music.isPlaying());
        j.setMusicVolume(2, 50);
        // A volume of 50 becomes 0.5 on the player.
        assertEquals(0.5f, shadowOf(music).getLeftVolume(), 0.001f);
        j.stopMusic(2);
        assertFalse(music.isPlaying());
        j.playMusic(2);
        idle();
        assertTrue(music.isPlaying());
        ShadowLog.clear();
        // Harness gives every clip a 1000 ms duration, so one second of idling plays the music to
        // its end, and the completion reaches the engine as native_music_complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("native_music_complete()"), engine());
        j.releaseSound(2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void aSoundThatIsNotThereFailsToOpenAndIsThenNotFound() {
        start();
        // No such asset exists, so opening it fails and is logged under TTFs; the later calls for
        // index 5 find nothing and log that instead of playing.
        j.loadSound("missing.wav", 5, 0, 0);
        j.playSfx(5);
        j.playMusic(5);
        List<String> sounds = log("TTFs");
        assertTrue(sounds.contains("Fail to open missing.wav"));
        assertTrue(sounds.contains("playSfx: 5 not found"));
        assertTrue(sounds.contains("playMusic: failed find: 5"));
    }
}
