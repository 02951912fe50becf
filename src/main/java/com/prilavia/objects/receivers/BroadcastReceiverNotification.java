/*
 * Handles a received broadcast by closing system dialogs, such as the notification shade, then
 * passing the same context and intent to the notification manager singleton.
 */
package com.prilavia.objects.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavia.singletons.SingletonNotificationManager;

public class BroadcastReceiverNotification extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);

        SingletonNotificationManager.getInstance().dispatchAction(context, intent);
    }
}
