package com.galsatix.sudoku;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): MainActivity run in Robolectric as a device runs it, with the
 * promo server up and a few frames drawn, its log on the console. The plain test run leaves it out.
 */
public class Start extends Harness {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        PromoServer.start();
        try {
            start();
            GLSurfaceView.Renderer renderer = renderer();
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 480, 800);
            for (int frame = 0; frame < 3; frame++)
                renderer.onDrawFrame(null);
            waitForLog("libmain", "native_update_promo");
        } finally {
            PromoServer.stop();
        }
    }
}
