/*
 * Formats quantity strings with the given arguments, using the PluralResources pattern chosen for
 * the quantity.
 */
package com.evrelia.appbaselibrary.utils;

import android.content.res.Resources;

import com.seppius.i18n.plurals.PluralResources;

public class MyPluralResources extends PluralResources {

    public MyPluralResources(Resources resources) throws SecurityException, NoSuchMethodException {
        super(resources);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        // A null locale makes String.format apply no localization to the arguments.
        return String.format(null, getQuantityString(id, quantity), formatArgs);
    }
}
