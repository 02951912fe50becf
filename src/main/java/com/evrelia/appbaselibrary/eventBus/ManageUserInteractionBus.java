package com.evrelia.appbaselibrary.eventBus;

/**
 * @brief Event to enable/disable user interaction between fragments
 * when one is animating.
 *
 */
public class ManageUserInteractionBus extends AbstractEventBus {

    /**
     * The only constructor always overwrites this value, and it never changes afterwards.
     */
    private boolean enable = true;

    /**
     * Manage user interaction through this event. Controls whether user interaction
     * is enabled/disabled when animating fragments.
     *
     * @param enable True to enable user interaction. False to disable it.
     */
    public ManageUserInteractionBus(boolean enable) {
        this.enable = enable;
    }

    /**
     * Is event allowing user interaction.
     *
     * @return True if user interaction is enable.
     */
    public boolean isEnable() {
        return enable;
    }

}
