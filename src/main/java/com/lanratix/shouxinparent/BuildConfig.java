package com.lanratix.shouxinparent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
