/*
 * Stores a one-way boolean flag in shared preferences: save sets it to true, load reports whether
 * it was ever saved, and delete removes it.
 */
package com.prilavia.persistance.sharedPreferences;

import android.content.Context;

import com.prilavia.persistance.sharedPreferences.base.AbstractSP;

public class SpTutorial extends AbstractSP
{
    private static final String KEY_TUTORIAL = "is_first_time";

    private static final String TAG = SpTutorial.class.getSimpleName();

    public SpTutorial(Context context)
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

    /**
     * Returns false until save has run, and again after delete.
     */
    public boolean load()
    {
        return getSharedPreferences().getBoolean(KEY_TUTORIAL, false);
    }
}
