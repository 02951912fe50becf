/*
 * Links a fragment to its host activity's loading indicator. onAttach requires the activity to
 * implement the nested callback interface and keeps a reference to it. showLoading then forwards
 * each request to that activity.
 */
package com.prilavia.fragments.base;

import android.app.Activity;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;

public class AbstractFragmentShowLoading extends AbstractBaseFragment {

    private InterfaceShowLoading interfaceShowLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof InterfaceShowLoading) {
            interfaceShowLoading = (InterfaceShowLoading) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement Interface " + InterfaceShowLoading.class.getSimpleName());
        }
    }

    /**
     * Call this only after onAttach has run, because until then the callback field is still null.
     */
    public void showLoading(boolean visibility) {
        interfaceShowLoading.showLoading(visibility);
    }

    public interface InterfaceShowLoading {

        /**
         * @param visibility <b>TRUE</b> visible, <b>FALSE</b> hidden
         */
        void showLoading(boolean visibility);
    }
}
