package com.evrelia.appbaselibrary.activities;

/**
 * @brief Call back interfaces to intercept onBackPressed.
 *
 */
public interface OnBackInterface {

    /**
     * How do we want the fragment to react when the back button is pressed.
     *
     * @return True if the fragment transition can continue. False otherwise.
     */
    boolean onBackPressed();
}
