package jp.talveren.android.pf.greeapp53188;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
