/*
 * Subscriber contract for one event type T; greenrobot EventBus delivers onEventMainThread calls
 * on the main thread.
 */
package com.prilavia.objects.eventbus;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;

public interface MainThreadBusInterface<T extends AbstractEventBus> {
    @SuppressWarnings("unused")
    void onEventMainThread(T event);
}
