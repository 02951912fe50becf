/*
 * A single instance per process tracks the activity windows and which of them has focus. Every
 * access is synchronized on that instance, and get creates it lazily under the class lock.
 */
package com.evrelia.appbaselibrary.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the windows of the activities shown while debugging on old releases, and the focused one.
 */
public class ViewServer {

    private static ViewServer instance;
    private final List<Activity> windows = new ArrayList<>();
    private Activity focusedWindow;

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public synchronized void setFocusedWindow(Activity activity) {
        // This check keeps each activity in the list once, however often it regains focus.
        if (!windows.contains(activity)) {
            windows.add(activity);
        }
        focusedWindow = activity;
    }

    public synchronized void removeWindow(Activity activity) {
        windows.remove(activity);
        // Focus is cleared only when the removed activity held it, so removing another window
        // keeps the current focus.
        if (focusedWindow == activity) {
            focusedWindow = null;
        }
    }
}
