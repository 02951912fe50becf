/*
 * Loads typefaces from the app's assets by name and keeps each one in a map after its first load,
 * through a single shared instance. getFont tries the OTF folder on API 21 and up, then the TTF
 * folder, and throws IllegalArgumentException when neither file opens. For "Roboto" on API 21 that
 * is fonts/otf/Roboto.otf, then fonts/ttf/Roboto.ttf.
 */
package com.evrelia.appbaselibrary.textViews;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class FontSingleton {
    private static FontSingleton ourInstance;
    private static final String FONT_PATH_V21 = "fonts/otf/%s.otf";
    private static final String FONT_PATH_DEFAULT = "fonts/ttf/%s.ttf";

    private Map<String, Typeface> fonts = new HashMap<>();
    private AssetManager assetManager;

    public static FontSingleton getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FontSingleton(context);
        }
        return ourInstance;
    }

    /**
     * Only the first caller's context supplies the AssetManager; contexts passed to later
     * getInstance calls are ignored.
     */
    private FontSingleton(Context context) {
        assetManager = context.getAssets();
    }

    public Typeface getFont(String fontName) throws IllegalArgumentException {
        Typeface font = fonts.get(fontName);
        if (font == null) {
            font = createFromAsset(String.format(getPath(), fontName));
        }
        // Below API 21 getPath already gives the TTF pattern, so this second attempt opens the
        // same path again.
        if (font == null) {
            font = createFromAsset(String.format(FONT_PATH_DEFAULT, fontName));
        }
        if (font != null) {
            if (!fonts.containsKey(fontName))
                fonts.put(fontName, font);
            return font;
        } else {
            throw new IllegalArgumentException("This font: " + fontName + " not exist in the asset folder!");
        }
    }

    /**
     * Null for a missing asset, which createFromAsset reports by throwing.
     */
    private Typeface createFromAsset(String path) {
        try {
            return Typeface.createFromAsset(assetManager, path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String getPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return FONT_PATH_V21;
        else
            return FONT_PATH_DEFAULT;
    }
}
