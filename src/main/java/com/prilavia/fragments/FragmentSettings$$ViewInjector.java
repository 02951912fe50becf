/*
 * Binds FragmentSettings to its inflated layout. inject looks up each view by id in source, casts
 * it into the matching target field, and attaches click listeners that call the fragment's logout,
 * close and go-to-site handlers. reset nulls the four view fields again. Each lookup is required,
 * so ButterKnife fails with the quoted field or method description if the layout lacks that id.
 */
package com.prilavia.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

public class FragmentSettings$$ViewInjector<T extends com.prilavia.fragments.FragmentSettings> implements ButterKnife.Injector<T>
{
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.text_fragment_settings_radius_text, "field 'textRadius'");
    target.textRadius = finder.castView(view, R.id.text_fragment_settings_radius_text, "field 'textRadius'");
    view = finder.findRequiredView(source, R.id.text_fragment_settings_radius_min, "field 'textMinValue'");
    target.textMinValue = finder.castView(view, R.id.text_fragment_settings_radius_min, "field 'textMinValue'");
    view = finder.findRequiredView(source, R.id.text_fragment_settings_radius_max, "field 'textMaxValue'");
    target.textMaxValue = finder.castView(view, R.id.text_fragment_settings_radius_max, "field 'textMaxValue'");
    view = finder.findRequiredView(source, R.id.seekbar_fragment_settings_radius, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekbar_fragment_settings_radius, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.text_fragment_settings_logout, "method 'performLogout'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // main-thread pass, so a quick double tap reaches performLogout once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.performLogout();
      }
    });
    view = finder.findRequiredView(source, R.id.text_fragment_settings_close, "method 'onClose'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.text_fragment_settings_go_to_site, "method 'onGoToSite'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onGoToSite();
      }
    });
  }

  /**
   * Clears only the fields set in inject, so the fragment keeps no views once its layout is gone;
   * the click listeners stay attached to those views.
   */
  @Override
  public void reset(T target)
  {
    target.textRadius = null;
    target.textMinValue = null;
    target.textMaxValue = null;
    target.seekBar = null;
  }
}
