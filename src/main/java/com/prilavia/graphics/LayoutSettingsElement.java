/*
 * A settings row that inflates its own layout, binds a checkbox, label, icon and separator, and
 * shows one EnumSettings value in them. Every setter and each attach to a window re-runs
 * showSetting. showSetting draws only once both the views and a setting exist. The checkbox writes
 * each change straight back into the setting.
 */
package com.prilavia.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilavia.R;
import com.prilavia.enums.EnumSettings;

public class LayoutSettingsElement extends RelativeLayout {

    //#####################################################################
    //###### FIELDS

    private EnumSettings enumSettings;

    /**
     * Filled by ButterKnife.inject in initialize and null before that, which is why showSetting
     * checks enabled for null.
     */
    @InjectView(R.id.checkbox_layout_setting_element_enabled) protected CheckBox enabled;
    @InjectView(R.id.text_layout_setting_element_name)        protected TextView  name;
    @InjectView(R.id.image_layout_setting_element_icon)       protected ImageView icon;
    @InjectView(R.id.view_layout_setting_element_separator)   protected View      separator;

    /**
     * The separator is shown by default until showSeparator(false) is called.
     */
    private boolean showSeparator = true;

    //#####################################################################
    //###### CONSTRUCTORS

    public LayoutSettingsElement(Context context) {
        super(context);
        initialize(context);
    }

    public LayoutSettingsElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LayoutSettingsElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public LayoutSettingsElement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    //#####################################################################
    //###### PUBLIC METHODS

    private void initialize(Context context) {
        // Inflates with attach set to true, so the layout's children become direct children of
        // this row.
        LayoutInflater.from(context).inflate(R.layout.layout_setting_element, this, true);
        // Must come after the inflate call, because injection finds the ids among the children
        // that were just added.
        ButterKnife.inject(this);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Redraws on attach, so a setting passed in earlier is shown with its current state.
        showSetting();
    }

    /**
     * May be called before or after attach; the display updates in either case once the views
     * exist.
     */
    public void setSetting(EnumSettings enumSettings) {
        this.enumSettings = enumSettings;

        showSetting();
    }

    public void showSeparator(boolean visibility) {
        showSeparator = visibility;

        showSetting();
    }

    //#####################################################################
    //###### PRIVATE METHODS

    private void showSetting() {
        /* Display the element only once the views are injected and a setting is given */
        if(enabled != null && enumSettings != null) {
            enabled.setChecked(enumSettings.isEnabled());
            name.setText(enumSettings.getDescriptionStringRes());
            // The enum supplies a color resource id, which is resolved here to an actual color
            // value.
            name.setTextColor(getContext().getResources().getColor(enumSettings.getColor()));
            icon.setImageResource(enumSettings.getIcon());

            // Each redraw replaces the previous listener. The listener reads the enumSettings
            // field when it fires, so it updates whichever setting is current at that time.
            enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enumSettings.setEnabled(isChecked);
                }
            });

            // Uses INVISIBLE rather than GONE, so a hidden separator still keeps its space in the
            // row.
            separator.setVisibility(showSeparator? VISIBLE : INVISIBLE);
        }
    }
}
