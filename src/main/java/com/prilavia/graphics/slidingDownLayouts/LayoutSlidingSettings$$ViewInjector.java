/*
 * Binds LayoutSlidingSettings's container field to the settings-container view, casting it to
 * ViewGroup; reset nulls that field again.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.prilavia.R;

public class LayoutSlidingSettings$$ViewInjector<T extends LayoutSlidingSettings> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_layout_settings_container, "field 'container'");
    target.container = finder.castView(view, R.id.layout_layout_settings_container, "field 'container'");
  }

  @Override public void reset(T target) {
    target.container = null;
  }
}
