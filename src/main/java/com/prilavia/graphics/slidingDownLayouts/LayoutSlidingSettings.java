/*
 * A sliding settings panel that, in init, inflates its layout, binds the container and adds one
 * LayoutSettingsElement row per EnumSettings constant in declaration order. Closing the panel
 * writes the filter preferences through SpFilters.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilavia.R;
import com.prilavia.enums.EnumSettings;
import com.prilavia.graphics.LayoutSettingsElement;
import com.prilavia.persistance.sharedPreferences.SpFilters;

public class LayoutSlidingSettings extends AbstractLayoutSliding {

    @InjectView(R.id.layout_layout_settings_container)
    protected ViewGroup container;

    public LayoutSlidingSettings(Context context) {
        super(context);
    }

    public LayoutSlidingSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutSlidingSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayoutSlidingSettings(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_settings, this, true);
        ButterKnife.inject(this);
        // Only the first row has no separator: with three constants, showSeparator gets false,
        // true, true.
        boolean isFirstTime = true;
        for (EnumSettings e : EnumSettings.values()) {
            LayoutSettingsElement layout = new LayoutSettingsElement(getContext());
            layout.setSetting(e);
            layout.showSeparator(!isFirstTime);
            isFirstTime = false;
            // Rows are added after ButterKnife.inject, since container is null until then.
            container.addView(layout);
        }
    }

    @Override
    public void onClosing() {
        super.onClosing();
        saveAndDispatch();
    }

    private void saveAndDispatch() {
        // A fresh SpFilters is made per save; it is built with this view's context.
        new SpFilters(getContext()).save();
    }

}
