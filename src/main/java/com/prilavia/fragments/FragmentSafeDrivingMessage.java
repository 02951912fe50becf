package com.prilavia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.prilavia.R;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;

/**
 * Shows one randomly chosen safe-driving message over the main container and removes it on a tap
 * on the close text or the root layout. show adds the fragment with fade animations as its own
 * back stack entry, onCreateView picks the message, and both click handlers end in dismiss.
 */
public class FragmentSafeDrivingMessage extends AbstractFragmentShowLoading {
    public static void show(FragmentManager fragmentManager) {
        AbstractBaseFragment fragment = new FragmentSafeDrivingMessage();

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.frame_activity_main_container, fragment, fragment.getLogTag())
                .addToBackStack(fragment.getLogTag())
                .commit();
    }

    @InjectView(R.id.text_fragment_safe_driving_message_text)
    protected TextView message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safe_driving_message, container, false);

        ButterKnife.inject(this, view);

        String[] messages = getResources().getStringArray(R.array.safe_driving_messages);
        // The current time in milliseconds modulo the array length picks the index; for example, 4
        // messages and a time ending in 1003 give index 3. The array must hold at least one entry,
        // because a modulo by zero throws.
        int position = (int) (System.currentTimeMillis() % messages.length);
        message.setText(messages[position]);

        return view;
    }

    @OnClick(R.id.text_fragment_safe_driving_message_close)
    protected void onClose() {
        dismiss();
    }

    @OnClick(R.id.layout_fragment_safe_driving_root)
    protected void onTouchOutside() {
        onClose();
    }
}
