package com.prilavia.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;

import de.greenrobot.event.ThreadMode;

/**
 * The host's part: Android's runtime lets EventBus invoke the public onEvent method of a
 * non-public (e.g. anonymous) subscriber class; the JVM refuses it unless the method is made
 * accessible, which this does for every subscriber method EventBus finds.
 */
@Implements(className = "de.greenrobot.event.SubscriberMethod", isInAndroidSdk = false)
public class ShadowSubscriberMethod {
    @RealObject
    private Object realObject;

    @Implementation
    protected void __constructor__(Method method, ThreadMode threadMode, Class<?> eventType) {
        method.setAccessible(true);
        Shadow.invokeConstructor(realObject.getClass(), realObject,
                ClassParameter.from(Method.class, method),
                ClassParameter.from(ThreadMode.class, threadMode),
                ClassParameter.from(Class.class, eventType));
    }
}
