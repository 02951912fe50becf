/*
 * Exercises the main map screen opened through MapTestBase.openMap: camera following, unlocking by
 * touch and re-locking, the 2D/3D toggle, the back-button exit dialog, and the heat-map overlay.
 * Positions are pushed with fix, and the main looper is advanced explicitly so the 5 s re-lock is
 * reached without real waiting. The heat-map test reads tiles straight from the overlay's
 * TileProvider. It uses Web Mercator tile indices from tileX and tileY to check that the tile at
 * the user's point has data and a tile one degree east is empty.
 */
package com.prilavia.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrelia.appbaselibrary.svg.SvgImageView;
import com.evrelia.appbaselibrary.svg.SvgLruCache;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.prilavia.R;
import com.prilavia.services.ServiceBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the map follows the user, touch unlocks, center and the 5 s timer re-lock, 2D/3D, exit
 * dialog. Job 12: the heat map.
 */
public class MapTest extends MapTestBase {

    @Test
    public void mapFollowsTheUser() throws Exception {
        openMap("map@test.example");
        // The first fix places the user's arrow, the flat marker, at that point.
        fix(45.10, 9.10);
        assertEquals(new LatLng(45.10, 9.10), userMarker().getPosition());
        fix(45.11, 9.11);
        // Half a second of looper time lets the camera follow the second fix before its target is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(new LatLng(45.11, 9.11), userMarker().getPosition());
        assertEquals(new LatLng(45.11, 9.11), map.getCameraPosition().target);

        // A touch unlocks the camera: the marker moves, the camera stays; center locks it again.
        touchMap();
        // Once unlocked, a fix still moves the marker, but the camera target stays on the previous
        // point.
        fix(45.12, 9.12);
        assertEquals(new LatLng(45.11, 9.11), map.getCameraPosition().target);
        activity.findViewById(R.id.image_fragment_map_center_user).performClick();
        assertEquals(new LatLng(45.12, 9.12), map.getCameraPosition().target);
        // ... and 5 s after a touch the timer locks it by itself.
        touchMap();
        fix(45.13, 9.13);
        assertEquals(new LatLng(45.12, 9.12), map.getCameraPosition().target);
        // Five seconds of looper time fire the re-lock timer, and the camera jumps to the latest
        // fix.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(new LatLng(45.13, 9.13), map.getCameraPosition().target);

        // The perspective button switches 3D -> 2D -> 3D; its icon shows the next one.
        ImageView perspective = (ImageView) activity.findViewById(R.id.image_fragment_map_change_perspective);
        // The map starts in 3D at tilt 45, with the 2D icon offered as the next mode.
        assertEquals(45, map.getCameraPosition().tilt, 0);
        assertEquals(R.mipmap.btn_2d, shadowOf(perspective.getDrawable()).getCreatedFromResId());
        perspective.performClick();
        assertEquals(0, map.getCameraPosition().tilt, 0);
        assertEquals(R.mipmap.btn_3d, shadowOf(perspective.getDrawable()).getCreatedFromResId());
        perspective.performClick();
        assertEquals(45, map.getCameraPosition().tilt, 0);

        // Back asks: "remain" stays, "exit" stops the service and closes.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // NEGATIVE is "remain" and POSITIVE is "exit". The idle(50) after each click runs the
        // posted dismissal before isFinishing is read.
        assertEquals(activity.getString(R.string.remain), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(activity.isFinishing());
        // Exit also stops ServiceBase.
        assertEquals(ServiceBase.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void heatMapShowsTheServersPoints() throws Exception {
        // One report 800 m north with 4 confirmations and one exactly at the user's point give the
        // heat map data near here.
        double lat = 40.80, lng = 14.25;
        double[] a = offset(lat, lng, 800, 0);
        server.getReport(server.addReport(a[0], a[1], 0)).confirmations = 4;
        server.addReport(lat, lng, 1);
        openMap("heat@test.example");
        fix(lat, lng);
        SvgImageView thermal = (SvgImageView) activity.findViewById(R.id.image_fragment_map_thermal);
        SvgLruCache icons = SvgLruCache.getInstance(activity);
        // The icons come from the shared SvgLruCache, so assertSame compares the very drawable
        // instances.
        assertSame(icons.get(R.raw.svg_thermic_on), thermal.getDrawable());

        thermal.performClick();
        idleUntil(() -> map.getTileOverlays().size() == 1);
        assertSame(icons.get(R.raw.svg_thermic_off), thermal.getDrawable());
        TileProvider tiles = map.getTileOverlays().get(0).getTileProvider();
        // At zoom 12 the tile holding the user's point has image bytes. The tile one degree east,
        // about 11 tiles over (4096 / 360 ≈ 11.4 tiles per degree), is NO_TILE.
        Tile here = tiles.getTile(tileX(lng, 12), tileY(lat, 12), 12);
        assertTrue(here != TileProvider.NO_TILE && here.data.length > 0);
        assertSame(TileProvider.NO_TILE, tiles.getTile(tileX(lng + 1, 12), tileY(lat, 12), 12));

        // Pressed again: the overlay goes and the icon turns back.
        thermal.performClick();
        assertEquals(0, map.getTileOverlays().size());
        assertSame(icons.get(R.raw.svg_thermic_on), thermal.getDrawable());

        // Where the server has no report the heat map turns itself off.
        fix(-60.0, -120.0);
        thermal.performClick();
        assertSame(icons.get(R.raw.svg_thermic_off), thermal.getDrawable());
        idleUntil(() -> thermal.getDrawable() == icons.get(R.raw.svg_thermic_on));
        assertEquals(0, map.getTileOverlays().size());
    }

    /**
     * Web Mercator tile column: longitude is shifted to 0..360 and scaled to 2^zoom tiles. For
     * example, lng 14.25 at zoom 12 gives floor(194.25 / 360 * 4096) = floor(2210.13) = 2210.
     */
    private static int tileX(double lng, int zoom) {
        return (int) Math.floor((lng + 180) / 360 * (1 << zoom));
    }

    /**
     * Web Mercator tile row, counted from the north edge: (1 - ln(tan φ + sec φ) / π) / 2 *
     * 2^zoom. For lat 40.80 at zoom 12 this is about (1 - 0.7813 / π) / 2 * 4096 ≈ 1538.7, so row
     * 1538.
     */
    private static int tileY(double lat, int zoom) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << zoom));
    }

    /**
     * A single ACTION_DOWN sent to the touch-detect view is what unlocks the camera in these
     * tests.
     */
    private void touchMap() {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.view_fragment_map_touch_detect)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }
}
