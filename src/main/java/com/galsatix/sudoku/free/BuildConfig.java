package com.galsatix.sudoku.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
