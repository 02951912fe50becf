/*
 * Binds the sign-in fragment's views and click handlers from a root view. inject looks up each
 * view by id, casts it where the field has a specific widget type, and stores it on the target. It
 * also wires the back and register views to listeners that call onBack and onRegisterClick. reset
 * later clears the view fields. The description strings passed to the finder name the field or
 * method being bound, for the finder's error message when an id is missing.
 */
package com.prilavia.fragments.access;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilavia.R;

public class FragmentSignIn$$ViewInjector<T extends FragmentSignIn> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // imageContainer and stubImage are declared as plain View, so they are assigned without a
    // castView step.
    view = finder.findRequiredView(source, R.id.layout_fragment_sign_in_image_container, "field 'imageContainer'");
    target.imageContainer = view;
    view = finder.findRequiredView(source, R.id.image_fragment_sign_in_stub, "field 'stubImage'");
    target.stubImage = view;
    view = finder.findRequiredView(source, R.id.circleimageview_fragment_sign_in, "field 'circleImageView'");
    // castView converts the found View to the field's declared type, here CircleImageView, before
    // assignment.
    target.circleImageView = finder.castView(view, R.id.circleimageview_fragment_sign_in, "field 'circleImageView'");
    view = finder.findRequiredView(source, R.id.edittext_fragment_sign_in_name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.edittext_fragment_sign_in_name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.edittext_fragment_sign_in_email, "field 'emailTextView'");
    target.emailTextView = finder.castView(view, R.id.edittext_fragment_sign_in_email, "field 'emailTextView'");
    view = finder.findRequiredView(source, R.id.edittext_fragment_sign_in_password, "field 'passwordTextView'");
    target.passwordTextView = finder.castView(view, R.id.edittext_fragment_sign_in_password, "field 'passwordTextView'");
    view = finder.findRequiredView(source, R.id.edittext_fragment_sign_in_confirm_password, "field 'confirmPasswordTextView'");
    target.confirmPasswordTextView = finder.castView(view, R.id.edittext_fragment_sign_in_confirm_password, "field 'confirmPasswordTextView'");
    view = finder.findRequiredView(source, R.id.imageview_fragment_sign_in_back, "method 'onBack'");
    // ButterKnife's DebouncingOnClickListener drops further clicks on any such listener until the
    // current one has been handled, so a double tap runs onBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.text_fragment_sign_in_register, "method 'onRegisterClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  /**
   * Only the seven view fields are nulled. The click listeners set in inject stay on the views and
   * still hold the target.
   */
  @Override public void reset(T target) {
    target.imageContainer = null;
    target.stubImage = null;
    target.circleImageView = null;
    target.nameTextView = null;
    target.emailTextView = null;
    target.passwordTextView = null;
    target.confirmPasswordTextView = null;
  }
}
