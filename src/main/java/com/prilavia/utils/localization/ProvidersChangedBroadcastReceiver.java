package com.prilavia.utils.localization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Tells its listener when the location providers change (for example when GPS is switched off).
 * It listens only between registerBroadcast and unregisterBroadcast.
 */
public class ProvidersChangedBroadcastReceiver extends BroadcastReceiver {

    private OnProvidersStatusChangeListener onProvidersStatusChangeListener;
    /**
     * Registering twice keeps one registration, and unregistering when not registered does
     * nothing, since the caller stops updates also when they never started.
     */
    private boolean isRegistered = false;

    public ProvidersChangedBroadcastReceiver(OnProvidersStatusChangeListener onProvidersStatusChangeListener) {
        this.onProvidersStatusChangeListener = onProvidersStatusChangeListener;
    }

    public synchronized void registerBroadcast(Context context) {
        if (!isRegistered) {
            context.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            isRegistered = true;
        }
    }

    public synchronized void unregisterBroadcast(Context context) {
        if (isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            onProvidersStatusChangeListener.onStatusChange();
        }
    }

    public interface OnProvidersStatusChangeListener {
        void onStatusChange();
    }
}
