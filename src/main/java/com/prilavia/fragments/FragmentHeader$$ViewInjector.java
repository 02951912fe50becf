/*
 * Binds the header fragment's seven view fields to views in its inflated layout, and clears them
 * again. inject must run once the layout exists (FragmentHeader calls ButterKnife.inject in
 * onCreateView) and before any field is used; reset undoes it.
 */
package com.prilavia.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.prilavia.R;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingAlert;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingConfirmAlert;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingMenu;
import com.prilavia.graphics.slidingDownLayouts.LayoutSlidingSettings;

public class FragmentHeader$$ViewInjector<T extends com.prilavia.fragments.FragmentHeader> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: findRequiredView finds the view under source by its id, then
   * castView converts it to the field's type. The quoted "field '...'" text names the field in the
   * error raised when the view is missing or of the wrong type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_fragment_header_menu_button, "field 'showMenu'");
    target.showMenu = (ViewGroup) finder.castView(view, R.id.layout_fragment_header_menu_button, "field 'showMenu'");
    view = (View) finder.findRequiredView(source, R.id.layout_fragment_header_menu, "field 'layoutMenu'");
    target.layoutMenu = (LayoutSlidingMenu) finder.castView(view, R.id.layout_fragment_header_menu, "field 'layoutMenu'");
    view = (View) finder.findRequiredView(source, R.id.layout_fragment_header_settings_button, "field 'showSettings'");
    target.showSettings = (ViewGroup) finder.castView(view, R.id.layout_fragment_header_settings_button, "field 'showSettings'");
    view = (View) finder.findRequiredView(source, R.id.layout_fragment_header_settings, "field 'layoutSettings'");
    target.layoutSettings = (LayoutSlidingSettings) finder.castView(view, R.id.layout_fragment_header_settings, "field 'layoutSettings'");
    view = (View) finder.findRequiredView(source, R.id.layout_fragment_header_confirm_alert, "field 'layoutSlidingConfirmAlert'");
    target.layoutSlidingConfirmAlert = (LayoutSlidingConfirmAlert) finder.castView(view, R.id.layout_fragment_header_confirm_alert, "field 'layoutSlidingConfirmAlert'");
    view = (View) finder.findRequiredView(source, R.id.layout_fragment_header_alert, "field 'layoutSlidingAlert'");
    target.layoutSlidingAlert = (LayoutSlidingAlert) finder.castView(view, R.id.layout_fragment_header_alert, "field 'layoutSlidingAlert'");
    // backgroundOfFragment is declared as a plain View, so the found view is assigned with no
    // castView step.
    view = (View) finder.findRequiredView(source, R.id.view_fragment_header_fragment_background, "field 'backgroundOfFragment'");
    target.backgroundOfFragment = view;
  }

  /**
   * Nulls exactly the seven fields that inject sets, so the target no longer holds references to
   * the old views.
   */
  @Override public void reset(T target) {
    target.showMenu = null;
    target.layoutMenu = null;
    target.showSettings = null;
    target.layoutSettings = null;
    target.layoutSlidingConfirmAlert = null;
    target.layoutSlidingAlert = null;
    target.backgroundOfFragment = null;
  }
}
