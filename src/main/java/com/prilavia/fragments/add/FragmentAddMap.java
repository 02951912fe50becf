/*
 * Map step of report creation: it draws the route polylines in the report type's colour, frames
 * the camera on them and the user, and lets the user place a report marker that always snaps to
 * the nearest route point. selectedMapPosition is the shared state. It is written by restore, by
 * onMapReady, by map taps and by drags, and it is read by onAdd and onSaveState. The MapView has
 * to be driven by hand: the fragment forwards onCreate, onResume, onPause, onDestroy and
 * onLowMemory to it. The map itself is delivered later through onMapReady.
 */
package com.prilavia.fragments.add;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prilavia.R;
import com.prilavia.enums.EnumReport;
import com.prilavia.graphics.MarkerUser;
import com.prilavia.objects.ReportParcelable;
import com.prilavia.objects.eventbus.service.BusCreateReport;
import com.prilavia.persistance.sharedPreferences.SpAddTutorial;
import com.prilavia.utils.ParcelableLatLngNestedList;
import com.prilavia.utils.Utils;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

public class FragmentAddMap extends AbstractBaseFragment implements OnMapReadyCallback {
  private static final String KEY_SELECTED = "selected_report";
  private static final String KEY_POINTS = "points";
  /**
   * Written only once a position exists, so a restore without it lets onMapReady fall back to
   * points.getBestAlertPoint().
   */
  private static final String KEY_MAP_POSITION = "map_position";

  @InjectView(R.id.map_fragment_add_map)
  protected MapView mapView;

  @InjectView(R.id.layout_fragment_add_map_overlay_tutorial)
  protected View tutorialLayout;

  private EnumReport selectedReport;
  private ReportParcelable points;
  /**
   * Set in onMapReady and reused by the temporary drag marker so it looks the same as the real
   * one.
   */
  private BitmapDescriptor icon;
  /**
   * The draggable marker that stands for the chosen point. A drag swaps it for a new Marker
   * object.
   */
  private Marker reportMarker;
  /**
   * Null until the map is ready or a saved position is restored. After that it holds the position
   * the report is created at, which is always a point returned by points.
   */
  private LatLng selectedMapPosition = null;

  /**
   * Same back-stack pattern as the here step: it replaces that step and is pushed, so Back returns
   * to it.
   */
  public static void show(FragmentManager fragmentManager, EnumReport selectedReport, ReportParcelable points) {
    AbstractBaseFragment fragment = new FragmentAddMap();
    Bundle args = new Bundle();
    args.putSerializable(KEY_SELECTED, selectedReport);
    args.putParcelable(KEY_POINTS, points);
    fragment.setArguments(args);
    fragmentManager.beginTransaction()
        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        .replace(R.id.frame_activity_main_overlay, fragment, fragment.getLogTag())
        .addToBackStack(fragment.getLogTag()).commit();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_add_map, container, false);
    ButterKnife.inject(this, view);
    // The MapView needs the state bundle for its own lifecycle. getMapAsync then calls onMapReady
    // later, after the view is set up.
    mapView.onCreate(savedInstanceState);
    mapView.getMapAsync(this);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The tutorial overlay stays hidden once SpAddTutorial reports it as already seen.
    tutorialLayout.setVisibility(new SpAddTutorial(getContext()).load() ? View.GONE : View.VISIBLE);
    if (isFirstTime()) {
      onRestoreState(getArguments());
    }
  }

  @Override
  protected void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    outState.putParcelable(KEY_POINTS, points);
    outState.putSerializable(KEY_SELECTED, selectedReport);
    if (selectedMapPosition != null) {
      outState.putParcelable(KEY_MAP_POSITION, selectedMapPosition);
    }
  }

  @Override
  protected void onRestoreState(Bundle savedState) {
    super.onRestoreState(savedState);
    points = savedState.getParcelable(KEY_POINTS);
    selectedReport = (EnumReport) savedState.getSerializable(KEY_SELECTED);
    // Checked with containsKey because onSaveState omits the key while no position is chosen.
    if (savedState.containsKey(KEY_MAP_POSITION)) {
      selectedMapPosition = savedState.getParcelable(KEY_MAP_POSITION);
      // Before the map is ready there is no marker yet; onMapReady places it here.
      if (reportMarker != null) reportMarker.setPosition(selectedMapPosition);
    }
  }

  @OnClick(R.id.img_fragment_add_close)
  protected void onClickClose() {
    // The close icon behaves exactly like tapping outside: it asks before abandoning.
    onClickOutside();
  }

  @OnClick(R.id.view_fragment_add_map_root)
  protected void onClickOutside() {
    new AlertDialog.Builder(getContext())
        .setTitle(R.string.stop_creating_alert)
        .setPositiveButton(R.string.stay, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // As in the here step, the inclusive pop to FragmentAddType's tag removes every step
            // of the flow.
            getFragmentManager().popBackStack(new FragmentAddType().getLogTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
          }
        })
        .show();
  }

  @Override
  public void onMapReady(final GoogleMap googleMap) {
    googleMap.getUiSettings().setCompassEnabled(false);
    googleMap.getUiSettings().setMapToolbarEnabled(false);

    // The location may be null. The route still frames the camera, but the user marker and bearing
    // rotation are skipped.
    Location location = SingletonGoogleLocalization.getInstance(getContext()).getLocation();
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    // Each nested list becomes one polyline, and every point is added to the bounds so the camera
    // covers the whole route.
    for (ParcelableLatLngNestedList values : points.getPointsList()) {
      PolylineOptions polylineOptions = new PolylineOptions().color(selectedReport.getColor(getContext()));
      for (LatLng latLng : values) {
        builder.include(latLng);
        polylineOptions = polylineOptions.add(latLng);
      }
      googleMap.addPolyline(polylineOptions);
    }

    if (location != null) {
      builder.include(Utils.convertLocationToLatLng(location));
      // Returning false keeps the map's default marker behaviour. The listener set at the end of
      // this method replaces it.
      googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
          return false;
        }
      });
    }
    // Fits the route plus the user's position with 50 pixels of padding.
    // LatLngBounds.Builder.build throws when nothing was included, so this needs at least one
    // point or a location.
    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

    if (location != null) {
      builder.include(Utils.convertLocationToLatLng(location));
      new MarkerUser(googleMap, location, getContext());
      CameraPosition oldPos = googleMap.getCameraPosition();
      // Keeps the fitted target and zoom but turns the map to the device's heading.
      CameraPosition pos = CameraPosition.builder(oldPos).bearing(location.getBearing()).build();
      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }

    icon = selectedReport.getBitmapDescriptor(getContext());
    // A restored position wins. Otherwise the marker starts at the point the ReportParcelable
    // picks.
    if (selectedMapPosition == null) selectedMapPosition = points.getBestAlertPoint();
    // The anchor centres the icon on the point, and draggable lets the user start a drag on it.
    reportMarker = googleMap.addMarker(new MarkerOptions().position(selectedMapPosition).icon(icon).draggable(true).anchor(0.5f, 0.5f));

    // During a drag, the real marker is hidden and a non-draggable copy shows the snapped
    // position. The dragged marker itself follows the finger freely. When the drag ends, the copy
    // becomes the real marker, so what stays on screen is always a route point.
    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
      Marker tempMarker = null;

      @Override
      public void onMarkerDragStart(Marker marker) {
        reportMarker.setVisible(false);
        tempMarker = googleMap.addMarker(new MarkerOptions().position(reportMarker.getPosition()).icon(icon).draggable(false).anchor(0.5f, 0.5f));
      }

      @Override
      public void onMarkerDrag(Marker marker) {
        // Snaps the finger position to the nearest route point and records it immediately, so
        // onAdd works even before the drag ends.
        LatLng point = points.findNearestLatLng(marker.getPosition());
        tempMarker.setPosition(point);
        selectedMapPosition = point;
      }

      @Override
      public void onMarkerDragEnd(Marker marker) {
        // Removes the freely dragged marker, which no longer sits on the route, and promotes the
        // snapped copy.
        reportMarker.remove();
        reportMarker = tempMarker;
        reportMarker.setDraggable(true);
      }
    });

    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        // A tap anywhere moves the marker to the route point nearest the tap.
        LatLng point = points.findNearestLatLng(latLng);
        reportMarker.setPosition(point);
        selectedMapPosition = point;
      }
    });

    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map neither opens an info window nor recentres
        // on the marker.
        return true;
      }
    });
  }

  @OnClick(R.id.text_fragment_add_map_report_button)
  protected void onAdd() {
    // Sends whatever position the marker last snapped to, which is null only if onMapReady has not
    // run yet.
    new BusCreateReport(selectedMapPosition, selectedReport).dispatch();
    getFragmentManager().popBackStack(new FragmentAddType().getLogTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    Utils.showConfirmationToast(getActivity(), R.string.toast_added_segnalation);
  }

  @OnClick(R.id.layout_fragment_add_map_overlay_tutorial)
  protected void onTutorialClick(final View view) {
    view.setVisibility(View.GONE);
    // Records that the tutorial was seen, so onViewCreated hides it next time.
    new SpAddTutorial(getContext()).save();
  }

  @Override
  public void onResume() {
    super.onResume();
    // onResume checks for a null mapView, while onPause, onDestroy and onLowMemory call it
    // directly.
    if (mapView != null) {
      mapView.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }
}
