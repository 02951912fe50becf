/*
 * Shows the login screen, which signs in with email and password, with Facebook, or with Google
 * through a web flow, and can open registration. Email login validates the two fields and calls
 * SingletonManageConnections.performAccess, then opens FragmentMap on success or shows a toast and
 * clears the password on failure. Facebook login runs through the LoginButton: the result that
 * onActivityResult forwards to callbackManager reaches the callback registered in onViewCreated,
 * which passes the token to performFbAccess. The button handlers share the timeLastClick throttle
 * in isClickValid.
 */
package com.prilavia.fragments.access;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.evrelia.appbaselibrary.utils.BaseUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.prilavia.R;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.objects.Credentials;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.utils.Constants;

public class FragmentLogin extends AbstractFragmentShowLoading
{
  @InjectView(R.id.edittext_fragment_login_email)
  protected TextView      emailTextView;
  @InjectView(R.id.edittext_fragment_login_password)
  protected TextView      passwordTextView;
  @InjectView(R.id.layout_fragment_login_fb_button)
  protected LoginButton   fbLoginButton;
  private CallbackManager callbackManager;

  /**
   * Time in milliseconds of the last accepted click; starting at 0 lets the first click pass.
   */
  private long timeLastClick = 0;

  public static void show(FragmentManager fragmentManager)
  {
    AbstractBaseFragment newFragment = new FragmentLogin();
    fragmentManager.beginTransaction()
                   .setCustomAnimations(R.anim.fragment_entering, R.anim.fragment_exiting, R.anim.fragment_entering, R.anim.fragment_exiting)
                   .add(R.id.frame_activity_main_container, newFragment, newFragment.getLogTag())
                   .addToBackStack(newFragment.getLogTag())
                   .commit();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_login, container, false);
    ButterKnife.inject(this, view);
    passwordTextView.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        boolean result = false;
        // Enter on the password field submits the form. Only ACTION_DOWN is handled and consumed,
        // so the matching key-up starts no second login.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
          onLoginClick();
          result = true;
        }
        return result;
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    //Store all permissions someone would need.
    fbLoginButton.setReadPermissions("email", "public_profile");

    //We always need to set an android fragment as a fragment on the login button.
    fbLoginButton.setFragment(this);
    // onActivityResult forwards to this callbackManager, so it must exist before the LoginButton
    // starts a login.
    callbackManager = CallbackManager.Factory.create();

    // Callback registration
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>()
    {

      // Passes the Facebook access token string to performFbAccess, which reports through onLogin
      // whether the login succeeded.
      @Override
      public void onSuccess(LoginResult loginResult)
      {
        // Get access token
        SingletonManageConnections.getInstance(getContext()).performFbAccess(loginResult.getAccessToken().getToken(),
                                                                             new SingletonManageConnections.OnAccessInterface()
                                                                             {
                                                                               @Override
                                                                               public void onLogin(boolean loggedOn)
                                                                               {
                                                                                 // A failed Facebook access only hides the loading
                                                                                 // indicator; unlike email login, it shows no
                                                                                 // message.
                                                                                 showLoading(false);
                                                                                 if (loggedOn)
                                                                                 {
                                                                                   FragmentMap.show(getFragmentManager());
                                                                                 }

                                                                               }
                                                                             });
      }

      // A cancelled Facebook dialog leaves the screen as it is.
      @Override
      public void onCancel()
      {

      }

      @Override
      public void onError(FacebookException error)
      {
        Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
      }
    };
    // Binds the callback to callbackManager so that results forwarded in onActivityResult reach
    // it.
    fbLoginButton.registerCallback(callbackManager, facebookCallback);
  }


  /**
   * Throttles buttons by returning true and recording the time only when more than
   * MIN_BUTTON_DELAY_MS has passed since the last accepted click. With a 500 ms delay and an
   * accepted click at 700 ms, clicks at 1000 and 1300 ms give false, then true, because rejected
   * clicks do not move the timestamp.
   */
  private boolean isClickValid()
  {
    boolean result = false;
    if (timeLastClick + Constants.MIN_BUTTON_DELAY_MS < System.currentTimeMillis())
    {
      result = true;
      timeLastClick = System.currentTimeMillis();
    }
    return result;
  }

  @OnClick(R.id.text_fragment_login_login)
  protected void onLoginClick()
  {
    if (isClickValid())
    {
      String emailAddress = emailTextView.getText().toString();
      String password = passwordTextView.getText().toString();

      // Checks run in order (empty fields, email format, password length), and the first failure
      // picks the toast. Each failure also clears the password field.
      if (!TextUtils.isEmpty(emailAddress) && !TextUtils.isEmpty(password))
      {
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
        {
          // Requires at least five characters, so a four-character password is rejected.
          if (password.length() > 4)
          {
            showLoading(true);
            BaseUtils.closeKeyboard(getActivity());
            showLoading(true);
            // Credentials.createPlain wraps the typed email and password for performAccess. The
            // callback hides the loading indicator and then either opens the map or reports that
            // access failed.
            SingletonManageConnections.getInstance(getContext()).performAccess(getContext(), Credentials.createPlain(emailAddress, password), new SingletonManageConnections.OnAccessInterface()
            {
              @Override
              public void onLogin(boolean loggedOn)
              {
                showLoading(false);
                if (loggedOn)
                {
                  FragmentMap.show(getFragmentManager());
                }
                else
                {
                  showErrorAndClearPassword(R.string.login_error_cannot_access);
                }
              }
            });
          }
          else
          {
            showErrorAndClearPassword(R.string.login_error_password_too_short);
          }
        }
        else
        {
          showErrorAndClearPassword(R.string.login_error_invalid_mail);
        }
      }
      else
      {
        showErrorAndClearPassword(R.string.login_error_missing_fields);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results so the Facebook SDK can complete the login started by the LoginButton,
    // which setFragment told to deliver them to this fragment.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Shows the error text resource as a short toast and empties the password so the user retypes
   * it.
   */
  private void showErrorAndClearPassword(@StringRes int id)
  {
    Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
    passwordTextView.setText("");
  }

  @OnClick(R.id.text_fragment_login_signin)
  protected void onSignInClick()
  {
    if (isClickValid())
    {
      FragmentSignIn.show(getFragmentManager());
    }
  }

  @OnClick(R.id.layout_fragment_login_fb)
  protected void onFbClick()
  {
    if (isClickValid())
    {
      // Forwards the tap on the custom Facebook layout to the LoginButton, which starts the
      // Facebook login with the permissions set in onViewCreated.
      fbLoginButton.performClick();
    }
  }

  @OnClick(R.id.layout_fragment_login_gp)
  protected void onGpClick()
  {
    if (isClickValid())
    {

      // Google login goes through FragmentLoginSocial with the network name google, which loads
      // the web login page for it.
      FragmentLoginSocial.show(getFragmentManager(), "google");
    }
  }

  @Override
  public boolean onBackPressed()
  {
    // Back on this screen finishes the hosting activity.
    getActivity().finish();
    return false;
  }


}
