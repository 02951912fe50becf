/*
 * Final step of the settings chain, producing the Settings object.
 */
package com.evrelia.croplibrary.settings.interfaces;

import com.evrelia.croplibrary.settings.Settings;

public interface Build {
    Settings build();

}
