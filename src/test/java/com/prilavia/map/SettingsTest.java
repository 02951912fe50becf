/*
 * Opens the settings screen from the map header's sliding menu and checks the alert radius and the
 * site link. It covers the radius limits and label, and a seek bar whose change reaches SpMenu
 * only when the screen closes. It also checks that the map zoom is recomputed from the saved
 * distance and that the site link starts a browser view intent.
 */
package com.prilavia.map;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavia.R;
import com.prilavia.fragments.FragmentSettings;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingMenu;
import com.prilavia.persistance.sharedPreferences.SpMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the settings screen from the menu: alert radius (saved on close, zoom follows), go to site. */
public class SettingsTest extends MapTestBase {

    @Test
    public void radiusIsSavedOnCloseAndTheZoomFollows() throws Exception {
        openMap("settings@test.example");
        fix(45.60, 8.90);
        // At the default 2000 m, SpMenu's zoom for that distance equals the camera's current zoom.
        int zoomAt2000 = new SpMenu(activity).getZoomFromDistance(activity);
        assertEquals(zoomAt2000, map.getCameraPosition().zoom, 0);

        activity.findViewById(R.id.layout_fragment_header_menu_button).performClick();
        final LayoutSlidingMenu menu = (LayoutSlidingMenu) activity.findViewById(R.id.layout_fragment_header_menu);
        // The menu opens with an animation, so the test waits for isOpened before clicking inside
        // it.
        idleUntil(menu::isOpened);
        menu.findViewById(R.id.layout_layout_menu_settings).performClick();
        idleUntil(() -> shown(activity, FragmentSettings.class) != null);

        assertEquals("1000 m", text(R.id.text_fragment_settings_radius_min));
        assertEquals("3000 m", text(R.id.text_fragment_settings_radius_max));
        assertEquals("Raggio di avviso: 2000 m", text(R.id.text_fragment_settings_radius_text));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_fragment_settings_radius);
        // The bar spans 1000 to 3000 m as progress 0..2000, so progress 0 means 1000 m.
        assertEquals(2000, seekBar.getMax());

        activity.findViewById(R.id.text_fragment_settings_go_to_site).performClick();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        // The link opens an ACTION_VIEW intent with the site's URL; idle(50) then runs what the
        // click posted.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.company.example", browser.getDataString());
        idle(50);

        seekBar.setProgress(0);
        assertEquals("Raggio di avviso: 1000 m", text(R.id.text_fragment_settings_radius_text));
        assertEquals(2000, new SpMenu(app()).getDistance());   // saved only on close
        activity.findViewById(R.id.text_fragment_settings_close).performClick();
        idleUntil(() -> shown(activity, FragmentSettings.class) == null);
        SpMenu saved = new SpMenu(app());
        // Closing saved 1000 m. Its zoom differs from the 2000 m zoom, the camera moved to it, and
        // the sliding menu closed along with the screen.
        assertEquals(1000, saved.getDistance());
        assertNotEquals(zoomAt2000, saved.getZoomFromDistance(activity));
        assertEquals(saved.getZoomFromDistance(activity), map.getCameraPosition().zoom, 0);
        assertFalse(menu.isOpened());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
