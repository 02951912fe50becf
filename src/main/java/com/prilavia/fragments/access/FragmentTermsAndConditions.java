/*
 * Shows the terms page in a WebView and lets the user accept it. The page is requested with the
 * authorization header from the connection singleton. The continue view is enabled only while the
 * checkbox is checked. Tapping it sends a GET to USER_ACCEPT_TERMS; on success the fragment pops
 * itself off the back stack and stores the returned user in SingletonParams. On error it only
 * hides the loading overlay and logs the body, leaving the screen open for another try.
 */
package com.prilavia.fragments.access;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.gson.reflect.TypeToken;
import com.prilavia.R;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.network.URLS;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseUser;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonParams;

public class FragmentTermsAndConditions extends AbstractFragmentShowLoading {

    public static void show(FragmentManager fragmentManager) {
        AbstractBaseFragment fragment = new FragmentTermsAndConditions();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).add(
                R.id.frame_activity_main_container, fragment,
                fragment.getLogTag()).addToBackStack(fragment.getLogTag()).commit();
    }

    @InjectView(R.id.webview_fragment_term_and_conditions_disclaimer)
    protected WebView webView;
    @InjectView(R.id.checkbox_fragment_term_and_conditions_accept)
    protected CheckBox acceptedCheckbox;
    @InjectView(R.id.text_fragment_term_and_conditions_accept)
    protected View continueButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_term_and_conditions, container, false);
        ButterKnife.inject(this,view);
        // JavaScript is enabled before loadUrl, so scripts on the terms page run from the first
        // load.
        webView.getSettings().setJavaScriptEnabled(true);
        // The header map from generateAuthorizationHeader is passed with this load call.
        webView.loadUrl(URLS.TERMS_AND_CONDITIONS, SingletonManageConnections.getInstance(getContext()).generateAuthorizationHeader());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        acceptedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires only on changes, so the button's state before the first
                // toggle comes from the layout.
                continueButton.setEnabled(isChecked);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay takes further taps until the answer comes.
                showLoading(true);
                // The TypeToken keeps the full generic type ResponseBase<ResponseUser>, so the
                // parser can build the nested data object.
                AndroidNetworking.get(URLS.USER_ACCEPT_TERMS).setTag(getLogTag()).setPriority(Priority.MEDIUM).build().getAsParsed(new TypeToken<ResponseBase<ResponseUser>>() {}, new ParsedRequestListener<ResponseBase<ResponseUser>>() {
                    @Override
                    public void onResponse(ResponseBase<ResponseUser> response) {
                        showLoading(false);
                        // popBackStack is asynchronous, so the user is stored before the pop
                        // actually runs.
                        getFragmentManager().popBackStack();
                        SingletonParams.getInstance().setUser(response.getData());
                    }

                    @Override
                    public void onError(ANError anError) {
                        showLoading(false);
                        // Nothing is reset on error: the checkbox and button keep their state, so
                        // the user can tap continue again.
                        Log.e(getLogTag(), "Error:\n" + anError.getErrorBody());
                    }
                });
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
