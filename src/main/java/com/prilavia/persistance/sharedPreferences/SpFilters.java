/*
 * Persists the enabled state of every EnumSettings constant as a boolean under that constant's own
 * key. load copies the stored values into the enum constants, save writes them back and then
 * announces the change on the event bus, and delete removes all the keys before calling
 * EnumSettings.reset().
 */
package com.prilavia.persistance.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prilavia.enums.EnumSettings;
import com.prilavia.objects.eventbus.BusFilter;
import com.prilavia.persistance.sharedPreferences.base.AbstractSP;

public class SpFilters extends AbstractSP
{
    private static final String TAG = SpFilters.class.getSimpleName();

    public SpFilters(Context context)
    {
        super(context);
    }

    @Override
    public void delete()
    {
        SharedPreferences.Editor editor = getEditor();
        for(EnumSettings enumSettings : EnumSettings.values())
        {
            editor.remove(enumSettings.getSp_key());
        }

        editor.apply();
        EnumSettings.reset();
    }

    public void save()
    {
        SharedPreferences.Editor editor = getEditor();
        for(EnumSettings enumSettings : EnumSettings.values())
        {
            editor.putBoolean(enumSettings.getSp_key(), enumSettings.isEnabled());
        }

        editor.apply();
        Log.d(TAG, "Dispatching filter update!");
        // The event is dispatched after apply, and apply updates the in-memory preferences at
        // once, so subscribers that read them see the new values.
        new BusFilter().dispatch();
    }

    public void load()
    {
        for(EnumSettings enumSettings : EnumSettings.values())
        {
            // Keys that were never saved default to true, so every filter starts enabled.
            boolean enabled = getSharedPreferences().getBoolean(enumSettings.getSp_key(), true);
            enumSettings.setEnabled(enabled);
        }
    }
}
