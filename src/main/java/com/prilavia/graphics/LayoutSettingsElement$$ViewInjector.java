/*
 * Looks up the required child views of a settings row by resource id and assigns them to the row's
 * fields, and sets those fields back to null on reset.
 */
package com.prilavia.graphics;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

public class LayoutSettingsElement$$ViewInjector<T extends com.prilavia.graphics.LayoutSettingsElement> implements ButterKnife.Injector<T> {

        /**
         * Each lookup fails with the quoted field description if the id is missing from source;
         * castView then converts the found view to the field's declared type.
         */
        @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
                View view;
                view = finder.findRequiredView(source, R.id.checkbox_layout_setting_element_enabled, "field 'enabled'");
                target.enabled = finder.castView(view, R.id.checkbox_layout_setting_element_enabled, "field 'enabled'");
                view = finder.findRequiredView(source, R.id.text_layout_setting_element_name, "field 'name'");
                target.name = finder.castView(view, R.id.text_layout_setting_element_name, "field 'name'");
                view = finder.findRequiredView(source, R.id.image_layout_setting_element_icon, "field 'icon'");
                target.icon = finder.castView(view, R.id.image_layout_setting_element_icon, "field 'icon'");
                view = finder.findRequiredView(source, R.id.view_layout_setting_element_separator, "field 'separator'");
                // The separator field is declared as a plain View, so the found view is assigned
                // without a cast.
                target.separator = view;
        }

        /**
         * After reset the row holds no view references, and showSetting skips its work until the
         * views are injected again.
         */
        @Override public void reset(T target) {
                target.enabled = null;
                target.name = null;
                target.icon = null;
                target.separator = null;
        }
}
