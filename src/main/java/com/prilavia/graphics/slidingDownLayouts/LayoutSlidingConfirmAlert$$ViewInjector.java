/*
 * Binds the confirm layout's message text and progress bar to a LayoutSlidingConfirmAlert's
 * fields, and wires its yes and no views to onYesClick and onNoClick. Every view is looked up as
 * required, so a missing id makes the bind fail. reset clears only the two fields; the click
 * listeners stay on their views.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilavia.R;

public class LayoutSlidingConfirmAlert$$ViewInjector<T extends LayoutSlidingConfirmAlert> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.text_layout_is_there_report_message, "field 'message'");
    target.message = (TextView) finder.castView(view, R.id.text_layout_is_there_report_message, "field 'message'");
    view = (View) finder.findRequiredView(source, R.id.progress_layout_is_there_report_timer, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progress_layout_is_there_report_timer, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.view_layout_is_there_report_yes, "method 'onYesClick'");
    // DebouncingOnClickListener ignores a further click that arrives before its posted re-enable
    // runs, so a quick double tap does not call onYesClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onYesClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.view_layout_is_there_report_no, "method 'onNoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNoClick();
      }
    });
  }

  @Override public void reset(T target) {
    target.message = null;
    target.progressBar = null;
  }
}
