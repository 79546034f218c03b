package com.ixtafen.kamobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
