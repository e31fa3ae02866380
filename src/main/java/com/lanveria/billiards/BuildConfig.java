package com.lanveria.billiards;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
