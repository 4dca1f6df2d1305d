package org.vellania.medicshandbook;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
