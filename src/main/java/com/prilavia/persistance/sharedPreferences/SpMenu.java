/*
 * Holds the alert-area distance in metres, cached in a field and stored in shared preferences. The
 * constructor loads the stored value and registers this object for preference changes. setDistance
 * clamps the value and changes only the field, while save writes it and posts a bus event. A
 * change to the stored key reloads the field and notifies each registered OnMenuChangeListener.
 * delete unregisters the preference listener and drops all menu listeners.
 */
package com.prilavia.persistance.sharedPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.prilavia.objects.eventbus.BusMenu;
import com.prilavia.persistance.sharedPreferences.base.AbstractSP;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpMenu extends AbstractSP implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String KEY_DISTANCE_M = "distance";
    private static final String TAG = SpMenu.class.getSimpleName();

    /**
     * Holds -1 only until the constructor's load replaces it with the stored or default distance.
     */
    private int distance = -1;
    private List<OnMenuChangeListener> onMenuChangeListeners = new ArrayList<>();

    public SpMenu(Context context)
    {
        super(context);
        // The value is loaded before registering, so the field is already set when any change
        // callback runs.
        load();
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void delete()
    {
        // After delete, this object no longer follows preference changes and has no listeners,
        // although it keeps its cached distance.
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        SharedPreferences.Editor editor = getEditor();
        editor.remove(KEY_DISTANCE_M);
        onMenuChangeListeners.clear();
        editor.apply();
    }

    public void save()
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_DISTANCE_M, distance);
        editor.apply();
        new BusMenu().dispatch();
    }

    public void load()
    {
        this.distance = getSharedPreferences().getInt(KEY_DISTANCE_M, Constants.ALERT_AREA_LINEAR_DISTANCE_DEFAULT_M);
    }

    public void setDistance(int distance)
    {
        // Clamp the distance to the 1000..3000 m range
        if(distance < Constants.ALERT_AREA_LINEAR_DISTANCE_MIN_M)
            distance = Constants.ALERT_AREA_LINEAR_DISTANCE_MIN_M;
        if(distance > Constants.ALERT_AREA_LINEAR_DISTANCE_MAX_M)
            distance = Constants.ALERT_AREA_LINEAR_DISTANCE_MAX_M;

        // The value is not persisted here; save must follow for storage and listeners to see it.
        this.distance = distance;
    }

    public int getDistance()
    {
        return distance;
    }

    public int getZoomFromDistance(Activity activity)
    {
        // Converts metres to kilometres, so 2500 m becomes 2.5 before the zoom calculation.
        double distanceKm = distance / 1000.0d;
        return Utils.calculateZoomLevelVertically(activity, distanceKm, 5);
    }

    public synchronized void addOnMenuChangeListener(@NonNull OnMenuChangeListener onMenuChangeListener)
    {
        onMenuChangeListeners.add(onMenuChangeListener);
    }

    public synchronized void removeOnMenuChangeListener(@NonNull OnMenuChangeListener onMenuChangeListener)
    {
        onMenuChangeListeners.remove(onMenuChangeListener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(onMenuChangeListeners.size() != 0)
        {
            // Null entries are dropped so the loop never calls onDistanceChange on null.
            onMenuChangeListeners.removeAll(Collections.singleton(null));
            for(OnMenuChangeListener onMenuChangeListener : onMenuChangeListeners)
            {
                switch (key)
                {
                    case KEY_DISTANCE_M:
                        load();
                        onMenuChangeListener.onDistanceChange();
                        break;
                }
            }
        }
    }

    public interface OnMenuChangeListener
    {
        void onDistanceChange();
    }
}
