/*
 * Binds FragmentLoginSocial to its layout. inject finds the WebView by id, stores it in the
 * target's webView field, and sets a debounced click listener on the back image that calls onBack;
 * reset clears webView. Both lookups are required, so ButterKnife fails with the quoted
 * description when an id is missing.
 */
package com.prilavia.fragments.access;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

public class FragmentLoginSocial$$ViewInjector<T extends com.prilavia.fragments.access.FragmentLoginSocial> implements ButterKnife.Injector<T>
{
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.webview_fragment_login_social, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview_fragment_login_social, "field 'webView'");
    view = finder.findRequiredView(source, R.id.imageview_fragment_login_social_back, "method 'onBack'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onBack();
      }
    });
  }

  @Override
  public void reset(T target)
  {
    target.webView = null;
  }
}
