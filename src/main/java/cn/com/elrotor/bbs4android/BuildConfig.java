package cn.com.elrotor.bbs4android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
