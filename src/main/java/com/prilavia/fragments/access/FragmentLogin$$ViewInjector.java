/*
 * Binds FragmentLogin to its layout. inject finds the email and password fields and the Facebook
 * LoginButton by id and stores them in the target, then attaches debounced click listeners that
 * call the login, sign-in, Facebook and Google handlers. reset clears the three view fields. Every
 * lookup is required, so a layout missing one of these ids makes ButterKnife fail with the quoted
 * description.
 */
package com.prilavia.fragments.access;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

public class FragmentLogin$$ViewInjector<T extends com.prilavia.fragments.access.FragmentLogin> implements ButterKnife.Injector<T>
{
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.edittext_fragment_login_email, "field 'emailTextView'");
    target.emailTextView = finder.castView(view, R.id.edittext_fragment_login_email, "field 'emailTextView'");
    view = finder.findRequiredView(source, R.id.edittext_fragment_login_password, "field 'passwordTextView'");
    target.passwordTextView = finder.castView(view, R.id.edittext_fragment_login_password, "field 'passwordTextView'");
    // fbLoginButton and layout_fragment_login_fb are separate ids: the first is kept as a field,
    // while the second only gets a click listener that calls onFbClick.
    view = finder.findRequiredView(source, R.id.layout_fragment_login_fb_button, "field 'fbLoginButton'");
    target.fbLoginButton = finder.castView(view, R.id.layout_fragment_login_fb_button, "field 'fbLoginButton'");
    view = finder.findRequiredView(source, R.id.text_fragment_login_login, "method 'onLoginClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        // These listeners debounce on their own, and the handlers also throttle through
        // isClickValid, so a click must pass both checks.
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.text_fragment_login_signin, "method 'onSignInClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onSignInClick();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_fragment_login_fb, "method 'onFbClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onFbClick();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_fragment_login_gp, "method 'onGpClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.onGpClick();
      }
    });
  }

  @Override
  public void reset(T target)
  {
    target.emailTextView = null;
    target.passwordTextView = null;
    target.fbLoginButton = null;
  }
}
