/*
 * Event carrying no data; subscribers tell it apart by its class.
 */
package com.prilavia.objects.eventbus;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;

public class BusClearShowedMarkers extends AbstractEventBus {
}
