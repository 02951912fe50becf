/*
 * Binds the view with id layout_activity_main_loading into MainActivity.loading on inject,
 * throwing if the view is absent, and nulls the field again on reset.
 */
package com.prilavia.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

/** Generated class from Butter Knife. Do not modify! */
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_activity_main_loading, "field 'loading'");
    target.loading = view;
  }

  @Override public void reset(T target) {
    target.loading = null;
  }
}
