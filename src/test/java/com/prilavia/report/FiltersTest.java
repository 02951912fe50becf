/*
 * Checks the header's filter panel. Unticking a report type hides its markers and stops its alert,
 * and unticking the sound leaves the proximity notification silent. Both choices must still be
 * unticked after the activity, the service and the process are torn down and the app starts again.
 * It then drags the reopened panel upward and checks that it closes exactly to its hidden
 * position.
 */
package com.prilavia.report;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.maps.model.Marker;
import com.prilavia.MyApplication;
import com.prilavia.R;
import com.prilavia.enums.EnumSettings;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingSettings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 15: the header's filter panel hides a type's markers and alerts and silences the alert; the filters survive a restart. */
public class FiltersTest extends ReportTestBase {

    @Test
    public void untickedTypeAndSoundStayOffAfterARestart() throws Exception {
        server.addReport(43.4990, 11.20, 0); // VELOX
        server.addReport(43.5030, 11.20, 1); // DANGER
        startSignedIn("filters@example.com");
        fix(43.4950, 11.20);
        idleUntil(reportMarkersAre(43.4990, 43.5030));

        click(R.id.layout_fragment_header_settings_button);
        LayoutSlidingSettings panel = activity.findViewById(R.id.layout_fragment_header_settings);
        assertTrue(panel.isOpened());
        checkbox(EnumSettings.VELOX).performClick();
        checkbox(EnumSettings.AUDIO).performClick();
        click(R.id.layout_fragment_header_settings_button);
        assertFalse(panel.isOpened());
        idleUntil(reportMarkersAre(43.5030));

        // The fixes run from 43.4959 to 43.5022 in steps of 0.0009, so the last one is about 90 m
        // short of the remaining report. That report must still raise a proximity alert, but with
        // no sound.
        drive(43.4959, 43.5022, 11.20); // past the hidden speed camera, up to the police check
        assertEquals(R.layout.layout_notification_proximity_alert, notification().bigContentView.getLayoutId());
        assertNull(notification().sound);

        // The process dies and the app starts again.
        controller.pause().stop().destroy();
        service.destroy();
        resetProcess();
        EnumSettings.reset();
        ((MyApplication) app()).onCreate();
        startSignedIn("filters@example.com");
        fix(43.4950, 11.20);
        idleUntil(reportMarkersAre(43.5030));
        assertFalse(checkbox(EnumSettings.VELOX).isChecked());
        assertFalse(checkbox(EnumSettings.AUDIO).isChecked());
        assertTrue(checkbox(EnumSettings.DANGER).isChecked());

        // Dragged up by 40% of its height, the panel closes where it hides, no further.
        click(R.id.layout_fragment_header_settings_button);
        // Lets the opening animation finish, so that getY below gives the panel's open position.
        later(1000);
        LayoutSlidingSettings reopened = activity.findViewById(R.id.layout_fragment_header_settings);
        float open = reopened.getY(), height = reopened.getHeight();
        long now = SystemClock.uptimeMillis();
        // Sends one ACTION_DOWN at y 500, then three ACTION_MOVE events, each higher by a share of
        // the height. With a height of 600 the points are 500, 380, 260 and 230, which is 45% in
        // all, past 40%. No ACTION_UP is ever sent.
        for (float up : new float[]{0, 0.2f, 0.4f, 0.45f}) {
            reopened.dispatchTouchEvent(MotionEvent.obtain(now, now, up == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, 500 - up * height, 0));
        }
        later(1000);
        assertFalse(reopened.isOpened());
        // Closed means moved up by exactly its own height, within one pixel.
        assertEquals(open - height, reopened.getY(), 1);
    }

    /**
     * Assumes the settings container has one row per EnumSettings constant, in declaration order.
     */
    private CheckBox checkbox(EnumSettings setting) {
        ViewGroup rows = activity.findViewById(R.id.layout_layout_settings_container);
        return rows.getChildAt(setting.ordinal()).findViewById(R.id.checkbox_layout_setting_element_enabled);
    }

    /** The report markers on the map sit exactly at these latitudes. */
    private Callable<Boolean> reportMarkersAre(final double... lats) {
        return new Callable<Boolean>() {
            public Boolean call() {
                List<Double> shown = new ArrayList<>();
                // Flat markers are left out, and every other marker counts as a report marker.
                for (Marker m : map.getMarkers()) if (!m.isFlat()) shown.add(m.getPosition().latitude);
                // The count must match, and each expected latitude must be present under exact
                // double equality. Order does not matter.
                if (shown.size() != lats.length) return false;
                for (double lat : lats) if (!shown.contains(lat)) return false;
                return true;
            }
        };
    }
}
