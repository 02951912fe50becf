package com.evrelia.appbaselibrary;

import android.app.Application;

import com.androidquery.util.AQUtility;
import com.evrelia.appbaselibrary.svg.SvgLruCache;
import com.evrelia.appbaselibrary.textViews.FontSingleton;
import com.evrelia.appbaselibrary.utils.Log;
import com.evrelia.appbaselibrary.utils.MyPluralResources;
import com.evrelia.appbaselibrary.volleyUtils.RequestManager;

/**
 * @brief Base application class that gives access to useful features (svg, fonts, log, requests, etc...)
 *
 */
public class AbstractApplication extends Application {
    /**
     * Both fields are static so the getters need no context. They stay null until onCreate has
     * run.
     */
    private static MyPluralResources pluralResources;
    private static SvgLruCache svgLruCache;
    private FontSingleton fontSingleton;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.initialize(this);
        RequestManager.initializeWith(this);
        svgLruCache = SvgLruCache.getInstance(this);
        fontSingleton = FontSingleton.getInstance(this);
        AQUtility.setDebug(false);

        // If the MyPluralResources constructor throws, only the stack trace is printed and
        // getPluralResources() keeps returning null.
        try {
            pluralResources = new MyPluralResources(getResources());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom resources that handle plural meaning.
     *
     * @return Custom resources.
     */
    public static MyPluralResources getPluralResources() {
        return pluralResources;
    }

    /**
     * A cache to handle svg images.
     *
     * @return Svg cache.
     */
    public static SvgLruCache getSvgLruCache() {
        return svgLruCache;
    }


}
