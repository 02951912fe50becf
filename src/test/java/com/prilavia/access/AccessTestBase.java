package com.prilavia.access;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.prilavia.AppTestBase;
import com.prilavia.fragments.FragmentHeader;
import com.prilavia.fragments.FragmentMap;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the access tests share: typing, clicking past the screens' 500 ms debounce, the map. */
abstract class AccessTestBase extends AppTestBase {

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long lastClick;

    /** A tap, more than 500 ms after the last one: the screens drop quicker taps (by the wall clock). */
    static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(Math.max(0, lastClick + 510 - System.currentTimeMillis()));
        lastClick = System.currentTimeMillis();
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Callable<Boolean> mapShown(final FragmentActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, FragmentMap.class) != null && shown(activity, FragmentHeader.class) != null;
            }
        };
    }

    /** The next activity the app starts of that class (other starts, e.g. permission requests, are passed over). */
    Intent nextStarted(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent; found[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
                    if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) found[0] = intent;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
