/*
 * Wires a FragmentSafeDrivingMessage to its layout. It binds the message text view and routes
 * clicks on the close text and on the root layout to onClose and onTouchOutside. reset clears only
 * the message field, because the click listeners live on the views rather than in fields.
 */
package com.prilavia.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prilavia.R;

public class FragmentSafeDrivingMessage$$ViewInjector<T extends FragmentSafeDrivingMessage> implements ButterKnife.Injector<T> {


    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text_fragment_safe_driving_message_text, "field 'message'");
        target.message = finder.castView(view, R.id.text_fragment_safe_driving_message_text, "field 'message'");

        view = finder.findRequiredView(source, R.id.text_fragment_safe_driving_message_close, "method 'onClose'");
        // DebouncingOnClickListener ignores clicks that follow the first one too closely, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });

        view = finder.findRequiredView(source, R.id.layout_fragment_safe_driving_root, "method 'onTouchOutside'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTouchOutside();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.message = null;
    }
}
