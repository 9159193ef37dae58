package com.torvoro.xmw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
