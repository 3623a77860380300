package com.solsano.kbandroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
