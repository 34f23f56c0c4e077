package com.dalrador.encf.ggplay;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
