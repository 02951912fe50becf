/*
 * Binds the alert layout's container and message views to a LayoutSlidingAlert's fields by id and
 * fails if either is absent; reset sets both fields back to null.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prilavia.R;

public class LayoutSlidingAlert$$ViewInjector<T extends LayoutSlidingAlert> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.text_layout_alert_container, "field 'container'");
    target.container = view;
    view = (View) finder.findRequiredView(source, R.id.text_layout_alert_message, "field 'message'");
    // castView turns the found view into a TextView and reports the field name if the type does
    // not match.
    target.message = (TextView) finder.castView(view, R.id.text_layout_alert_message, "field 'message'");
  }

  @Override public void reset(T target) {
    target.container = null;
    target.message = null;
  }
}
