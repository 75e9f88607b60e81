package com.obvezo.android.coffeeshopfinder;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
