package com.velrelor.app.faguhw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
