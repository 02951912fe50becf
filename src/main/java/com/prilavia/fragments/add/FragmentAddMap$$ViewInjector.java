/*
 * Binds the add-map layout to FragmentAddMap. It stores the MapView and the tutorial overlay in
 * the target's fields and attaches debounced click listeners for the tutorial, the close icon, the
 * root view and the report button. The fragment reads mapView right after inject returns, so this
 * binding must finish before any map call.
 */
package com.prilavia.fragments.add;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;
import com.prilavia.R;

public class FragmentAddMap$$ViewInjector<T extends FragmentAddMap> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_fragment_add_map, "field 'mapView'");
    // castView checks that the found view really is a MapView, so the field's type matches the
    // layout.
    target.mapView = (MapView) finder.castView(view, R.id.map_fragment_add_map, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.layout_fragment_add_map_overlay_tutorial, "field 'tutorialLayout' and method 'onTutorialClick'");
    // The tutorial overlay is both stored in a field and given a click listener, so one lookup
    // serves both.
    target.tutorialLayout = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // Passes on the clicked view, which is the overlay itself, so the handler can hide it
          // directly.
          target.onTutorialClick(p0);
        }
      });
    // The close icon and the root view both end in onClickOutside, so both show the same abandon
    // prompt.
    view = finder.findRequiredView(source, R.id.img_fragment_add_close, "method 'onClickClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickClose();
        }
      });
    view = finder.findRequiredView(source, R.id.view_fragment_add_map_root, "method 'onClickOutside'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickOutside();
        }
      });
    view = finder.findRequiredView(source, R.id.text_fragment_add_map_report_button, "method 'onAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAdd();
        }
      });
  }

  /**
   * Nulls the two injected fields so the fragment stops pointing at views from a destroyed layout;
   * listeners need no clearing.
   */
  @Override public void reset(T target) {
    target.mapView = null;
    target.tutorialLayout = null;
  }
}
