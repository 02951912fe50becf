package com.evrelia.appbaselibrary.eventBus;

import de.greenrobot.event.EventBus;

/**
 * @brief Base class that handles useful features of {@link EventBus}.
 * This is particularly useful when communicating
 * between fragments. Events can be dispatched through an action from
 * one {@link android.support.v4.app.Fragment} and caught by another one.
 *
 */
public class AbstractEventBus {

    /**
     * greenrobot EventBus looks up methods named onEvent on the registered object, matched by the
     * posted event's class.
     */
    public interface BusInterface<T extends AbstractEventBus> {
        /**
         * A callback method that receives event information when calling {@link #dispatch}.
         *
         * @param event Event information shared between fragments.
         */
        void onEvent(T event);
    }

    /**
     * This is the process-wide default bus. Anything else registered on EventBus.getDefault()
     * receives these events too.
     */
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Register for event propagation.
     *
     * @param object Interface class which will {@link BusInterface#onEvent(AbstractEventBus)}.
     */
    public static void register(BusInterface object) {
        eventBus.register(object);
    }

    /**
     * Unregister for event propagation.
     *
     * @param object Interface class which will no longer receive {@link
     *               BusInterface#onEvent(AbstractEventBus)}.
     */
    public static void unregister(BusInterface object) {
        eventBus.unregister(object);
    }

    /**
     * Dispatch an event to all registered {@link BusInterface}.
     */
    public void dispatch() {
        // The event is posted as itself, so only subscribers whose onEvent parameter type matches
        // this instance's class are called.
        eventBus.post(this);
    }
}
