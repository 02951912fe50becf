package com.prilavia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean SHOW_LOGS = false;
    public static final String APPLICATION_ID = "com.prilavia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.0.6";
    public static final String URL = "http://app.maker.example";
    public static final String SITE_URL = "http://www.maker.example";
}
