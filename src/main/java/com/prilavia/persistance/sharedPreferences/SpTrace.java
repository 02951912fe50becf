/*
 * Keeps a single long trace id cached in memory and mirrored in shared preferences; the
 * constructor loads it, and setId updates the field and persists it at once.
 */
package com.prilavia.persistance.sharedPreferences;

import android.content.Context;

import com.prilavia.persistance.sharedPreferences.base.AbstractSP;

public class SpTrace extends AbstractSP
{
    private static final String KEY_TRACE_ID = "tId";

    private static final String TAG = SpTrace.class.getSimpleName();

    private long id;

    public SpTrace(Context context)
    {
        super(context);
        load();
    }

    @Override
    public void delete()
    {
        // This clears storage only; the cached id keeps its value until load runs again.
        getEditor().remove(KEY_TRACE_ID).apply();
    }

    public void save()
    {
        getEditor().putLong(KEY_TRACE_ID, this.id).apply();
    }

    public void load()
    {
        // A value of -1 means no id is stored.
        this.id = getSharedPreferences().getLong(KEY_TRACE_ID, -1L);
    }

    public void setId(long id)
    {
        this.id = id;
        save();
    }

    public long getId()
    {
        return id;
    }
}
