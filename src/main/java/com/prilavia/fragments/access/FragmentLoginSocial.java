/*
 * Runs a social login inside a WebView. show stores the network name in the fragment arguments,
 * the page that URLS.buildLoginForSocial builds for it is loaded, and every finished page is
 * checked against the callback address. When SingletonManageConnections extracts a token from that
 * address, loading stops and FragmentMap opens. onCreateView binds the WebView and enables
 * JavaScript first; onViewCreated then runs onRestoreState with the arguments on first display,
 * and onSaveState stores the network name and puts the keyboard mode back to pan.
 */
package com.prilavia.fragments.access;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.prilavia.R;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.network.URLS;
import com.prilavia.singletons.SingletonManageConnections;

public class FragmentLoginSocial extends AbstractFragmentShowLoading
{
  private static final String KEY_SOCIAL = "social";
  @InjectView(R.id.webview_fragment_login_social)
  protected WebView webView;

  private String social;


  public static void show(@NonNull FragmentManager fragmentManager, @NonNull String social)
  {
    AbstractBaseFragment newFragment = new FragmentLoginSocial();
    Bundle args = new Bundle();
    args.putString(KEY_SOCIAL, social);
    newFragment.setArguments(args);
    fragmentManager.beginTransaction()
                   .setCustomAnimations(R.anim.fragment_entering, R.anim.fragment_exiting, R.anim.fragment_entering, R.anim.fragment_exiting)
                   .add(R.id.frame_activity_main_container, newFragment, newFragment.getLogTag())
                   .addToBackStack(newFragment.getLogTag())
                   .commit();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // On first display, the arguments from show take the place of a saved state, so onRestoreState
    // reads KEY_SOCIAL from them.
    if (isFirstTime())
    {
      onRestoreState(getArguments());
    }
  }

  @Override
  protected void onRestoreState(Bundle savedState)
  {
    super.onRestoreState(savedState);
    //Resize the window when the keyboard is shown.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    social = savedState.getString(KEY_SOCIAL);
    // Replaces the WebView's default user agent with a fixed desktop browser string.
    webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        super.onPageStarted(view, url, favicon);
        showLoading(true);
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);
        // Only pages on the callback address are inspected. If no token can be extracted, the page
        // stays shown and nothing navigates.
        if (isSocialCallbackUrl(url))
        {
          if (SingletonManageConnections.getInstance(getContext()).extractSocialTokenFromUrl(url))
          {
            webView.stopLoading();
            FragmentMap.show(getFragmentManager());
          }
        }
        // Runs in every branch, including the callback case, so the indicator shown in
        // onPageStarted is hidden whenever a page finishes.
        showLoading(false);
      }
    });

    webView.loadUrl(URLS.buildLoginForSocial(social));
  }

  /**
   * Matches the callback address by the http scheme and one fixed host, both compared
   * case-insensitively. A null URL, or one without a scheme or host, gives false, since
   * equalsIgnoreCase(null) is false.
   */
  private static boolean isSocialCallbackUrl(String url)
  {
    if (url == null)
    {
      return false;
    }
    Uri uri = Uri.parse(url);
    return "http".equalsIgnoreCase(uri.getScheme()) && "app.company.example".equalsIgnoreCase(uri.getHost());
  }

  @Override
  protected void onSaveState(Bundle store)
  {
    super.onSaveState(store);
    store.putString(KEY_SOCIAL, social);
    // Restores pan mode, undoing the resize mode set in onRestoreState for this screen.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_login_social, container, false);
    ButterKnife.inject(this, view);
    // JavaScript is enabled here, before onRestoreState loads the login page.
    webView.getSettings().setJavaScriptEnabled(true);
    return view;
  }

  @OnClick(R.id.imageview_fragment_login_social_back)
  protected void onBack()
  {
    dismiss();
  }

  /**
   * Back first walks the WebView's own history. It returns true only when there is no page to go
   * back to, for example on the first page of the login flow.
   */
  @Override
  public boolean onBackPressed()
  {
    boolean result = true;
    if (webView.canGoBack())
    {
      webView.goBack();
      result = false;
    }
    return result;
  }
}
