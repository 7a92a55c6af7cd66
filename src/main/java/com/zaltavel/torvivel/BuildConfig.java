package com.zaltavel.torvivel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
