/*
 * Stores a one-way boolean flag in shared preferences: save sets it to true, load reports whether
 * it was ever saved, and delete removes it so load returns false again.
 */
package com.prilavia.persistance.sharedPreferences;

import android.content.Context;

import com.prilavia.persistance.sharedPreferences.base.AbstractSP;

public class SpAddTutorial extends AbstractSP
{
    /**
     * This key differs from the one SpTutorial uses, so the two flags are independent.
     */
    private static final String KEY_TUTORIAL = "is_first_time_add_tutorial";

    private static final String TAG = SpAddTutorial.class.getSimpleName();

    public SpAddTutorial(Context context)
    {
        super(context);
    }

    @Override
    public void delete()
    {
        getEditor().remove(KEY_TUTORIAL).apply();
    }

    public void save()
    {
        getEditor().putBoolean(KEY_TUTORIAL, true).apply();
    }

    public boolean load()
    {
        return getSharedPreferences().getBoolean(KEY_TUTORIAL, false);
    }
}
