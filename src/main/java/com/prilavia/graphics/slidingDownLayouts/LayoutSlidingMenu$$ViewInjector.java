/*
 * Binds a LayoutSlidingMenu's view fields and click handlers to its inflated layout through
 * ButterKnife's Finder. inject looks up each required view by id in source and assigns it to the
 * target, casting only where the field type needs more than View. It also attaches debounced click
 * listeners to four menu rows that call the target's protected handlers. reset nulls the five
 * fields again but leaves the click listeners on the views.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilavia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LayoutSlidingMenu$$ViewInjector<T extends LayoutSlidingMenu> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source; the quoted string only names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.layout_layout_menu_container, "field 'imageContainer'");
    target.imageContainer = view;
    view = finder.findRequiredView(source, R.id.circleimageview_layout_menu_user, "field 'userImageView'");
    // castView turns the found View into the CircleImageView field type, reporting the field name
    // if the view is of another type.
    target.userImageView = finder.castView(view, R.id.circleimageview_layout_menu_user, "field 'userImageView'");
    view = finder.findRequiredView(source, R.id.image_layout_menu_container, "field 'stubImage'");
    target.stubImage = view;
    view = finder.findRequiredView(source, R.id.text_layout_menu_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.text_layout_menu_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.text_layout_menu_points, "field 'userpoints'");
    target.userpoints = finder.castView(view, R.id.text_layout_menu_points, "field 'userpoints'");
    // The view local is reused for each row; the listeners capture the final target, not the view,
    // so reassigning it is harmless.
    view = finder.findRequiredView(source, R.id.layout_layout_menu_settings, "method 'onSettingsClickListener'");
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap on
    // a row runs its handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSettingsClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_layout_menu_achievements, "method 'onAchievementsClickListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAchievementsClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_layout_menu_share, "method 'onShareAppClickListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareAppClickListener();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_layout_menu_feedback, "method 'onFeedbackAppClickListener'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFeedbackAppClickListener();
        }
      });
  }

  /**
   * Only the bound fields are cleared; listeners set in inject stay attached to their views.
   */
  @Override public void reset(T target) {
    target.imageContainer = null;
    target.userImageView = null;
    target.stubImage = null;
    target.userName = null;
    target.userpoints = null;
  }
}
