/*
 * Stand-in for the PluralResources library (com.seppius.i18n.plurals), which no registry serves:
 * a small working replacement. It picks the plural form (zero, one, two, few, many, other) by the
 * rules of the resources' language and reads that form of the <plurals> resource.
 */
package com.seppius.i18n.plurals;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class PluralResources {

    private static final int OTHER = 0x01000004, ZERO = 0x01000005, ONE = 0x01000006, TWO = 0x01000007,
            FEW = 0x01000008, MANY = 0x01000009;

    private final Resources resources;
    private final Method getResourceBagText;

    public PluralResources(Resources resources) throws SecurityException, NoSuchMethodException {
        this.resources = resources;
        getResourceBagText = AssetManager.class.getDeclaredMethod("getResourceBagText", int.class, int.class);
        getResourceBagText.setAccessible(true);
    }

    public String getQuantityString(int id, int quantity) throws Resources.NotFoundException {
        CharSequence text = formText(id, form(resources.getConfiguration().locale.getLanguage(), quantity));
        if (text == null) {
            text = formText(id, OTHER);
        }
        if (text == null) {
            throw new Resources.NotFoundException("Plural resource ID #0x" + Integer.toHexString(id));
        }
        return text.toString();
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return String.format(resources.getConfiguration().locale, getQuantityString(id, quantity), formatArgs);
    }

    private CharSequence formText(int id, int form) {
        try {
            return (CharSequence) getResourceBagText.invoke(resources.getAssets(), id, form);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The plural form of an integer quantity in the given language (CLDR rules).
     */
    static int form(String language, int n) {
        int mod10 = n % 10, mod100 = n % 100;
        switch (language) {
            case "ja": case "ko": case "zh": case "tr": case "id": case "vi": case "th":
                return OTHER;
            case "fr": case "pt":
                return n == 0 || n == 1 ? ONE : OTHER;
            case "ru": case "uk": case "be":
                if (mod10 == 1 && mod100 != 11) return ONE;
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return FEW;
                return MANY;
            case "pl":
                if (n == 1) return ONE;
                if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return FEW;
                return MANY;
            case "cs": case "sk":
                return n == 1 ? ONE : n >= 2 && n <= 4 ? FEW : OTHER;
            case "ar":
                if (n == 0) return ZERO;
                if (n == 1) return ONE;
                if (n == 2) return TWO;
                if (mod100 >= 3 && mod100 <= 10) return FEW;
                return mod100 >= 11 ? MANY : OTHER;
            default: // it, en, de, es and the other languages with one/other
                return n == 1 ? ONE : OTHER;
        }
    }
}
