/*
 * Binds the terms fragment's web view, acceptance checkbox and continue view from a root view,
 * casting the first two to their field types, and reset nulls all three fields.
 */
package com.prilavia.fragments.access;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

public class FragmentTermsAndConditions$$ViewInjector<T extends FragmentTermsAndConditions> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview_fragment_term_and_conditions_disclaimer, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview_fragment_term_and_conditions_disclaimer, "field 'webView'");
    view = finder.findRequiredView(source, R.id.checkbox_fragment_term_and_conditions_accept, "field 'acceptedCheckbox'");
    target.acceptedCheckbox = finder.castView(view, R.id.checkbox_fragment_term_and_conditions_accept, "field 'acceptedCheckbox'");
    // The continue view stays a plain View with no click binding here; the fragment sets its
    // listener itself.
    view = finder.findRequiredView(source, R.id.text_fragment_term_and_conditions_accept, "field 'continueButton'");
    target.continueButton = view;
  }

  @Override public void reset(T target) {
    target.webView = null;
    target.acceptedCheckbox = null;
    target.continueButton = null;
  }
}
