package com.torvivo.trustclient;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
