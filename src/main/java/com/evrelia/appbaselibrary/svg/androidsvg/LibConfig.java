package com.evrelia.appbaselibrary.svg.androidsvg;

/**
 * Global config settings for the lib.
 */
public class LibConfig
{
    /**
     * Switch for debug-only behaviour in this package; kept false.
     */
    public static final boolean DEBUG = false;
}
