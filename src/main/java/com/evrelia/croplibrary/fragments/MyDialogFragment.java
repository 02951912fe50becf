/*
 * A dialog fragment whose layout id travels in its arguments, so a fragment rebuilt by the system
 * after recreation inflates the same layout.
 */
package com.evrelia.croplibrary.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The progress dialog of the crop library: the given layout, or a plain progress view.
 */
public class MyDialogFragment extends DialogFragment {

    private static final String KEY_LAYOUT = "layout";

    public static MyDialogFragment getInstance(int layoutId) {
        final MyDialogFragment fragment = new MyDialogFragment();

        final Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layoutId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An instance made with the public constructor instead of getInstance has no arguments and
        // shows a bare ProgressBar.
        if (getArguments() != null) {
            return inflater.inflate(getArguments().getInt(KEY_LAYOUT), container, false);
        }
        return new ProgressBar(getActivity());
    }
}
