package com.brirorio.littlesinghamrun;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brirorio.littlesinghamrun";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "5.12.821";
    public static final int VERSION_CODE = 512821;
}
