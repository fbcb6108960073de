package com.galsatix.sudoku;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's SoundPool shadow, which also records the samples unloaded, as its native unload shows nothing. */
@Implements(SoundPool.class)
public class UnloadRecordingSoundPool extends ShadowSoundPool {
    static final List<Integer> unloaded = new ArrayList<>();

    @Implementation
    protected boolean unload(int soundID) {
        unloaded.add(soundID);
        return true;
    }
}
