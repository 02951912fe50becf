/*
 * Wires three views of the add-here layout to the fragment's click handlers. The root view leads
 * to the abandon prompt, the "here" row files the report at the current location, and the "better"
 * row opens the map. Each handler is a DebouncingOnClickListener, which drops a second click that
 * comes right after the first. findRequiredView fails when the layout lacks an id.
 */
package com.prilavia.fragments.add;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilavia.R;

public class FragmentAddHere$$ViewInjector<T extends FragmentAddHere> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_fragment_add_here_root, "method 'onClickOutside'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickOutside();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_fragment_add_here_here, "method 'onAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAdd();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_fragment_add_here_better, "method 'showMap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showMap();
        }
      });
  }

  /**
   * Nothing to clear, because inject stores no views in fields of the target.
   */
  @Override public void reset(T target) {
  }
}
