package com.prilavia.persistance.sharedPreferences.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the app's SharedPreferences stores. Every store uses the app's default preferences,
 * so each keeps keys of its own, and delete removes only those.
 */
public abstract class AbstractSP
{
    private SharedPreferences sharedPreferences;

    public AbstractSP(Context context)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences()
    {
        return sharedPreferences;
    }

    /**
     * A new editor on each call; changes are written by its apply or commit.
     */
    public SharedPreferences.Editor getEditor()
    {
        return sharedPreferences.edit();
    }

    /**
     * Removes what this store saved.
     */
    public abstract void delete();
}
