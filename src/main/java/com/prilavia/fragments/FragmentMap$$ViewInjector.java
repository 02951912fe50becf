/*
 * Binds the six view fields of a FragmentMap to views found by id in an inflated layout, and
 * clears them again. inject looks up each id as a required view and casts it to the field's type.
 * reset nulls the same fields, so the fragment keeps no views after it.
 */
package com.prilavia.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evrelia.appbaselibrary.svg.SvgImageView;
import com.prilavia.R;
import com.prilavia.graphics.ImageViewRotating;

public class FragmentMap$$ViewInjector<T extends FragmentMap> implements ButterKnife.Injector<T> {


    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_fragment_map_touch_detect, "field 'mapTouchOverlay'");
        target.mapTouchOverlay = view;

        view = finder.findRequiredView(source, R.id.image_fragment_map_thermal, "field 'thermalMap'");
        target.thermalMap = finder.castView(view, R.id.image_fragment_map_thermal, "field 'thermalMap'");

        view = finder.findRequiredView(source, R.id.image_fragment_map_change_perspective, "field 'changePerspective'");
        target.changePerspective = finder.castView(view, R.id.image_fragment_map_change_perspective, "field 'changePerspective'");

        view = finder.findRequiredView(source, R.id.image_fragment_map_add, "field 'add'");
        target.add = finder.castView(view, R.id.image_fragment_map_add, "field 'add'");

        view = finder.findRequiredView(source, R.id.image_fragment_map_center_user, "field 'center'");
        target.center = finder.castView(view, R.id.image_fragment_map_center_user, "field 'center'");

        view = finder.findRequiredView(source, R.id.image_fragment_map_center_user_shadow, "field 'centerShadow'");
        target.centerShadow = finder.castView(view, R.id.image_fragment_map_center_user_shadow, "field 'centerShadow'");
    }

    @Override
    public void reset(T target) {
        target.mapTouchOverlay = null;
        target.thermalMap = null;
        target.changePerspective = null;
        target.add = null;
        target.center = null;
        target.centerShadow = null;
    }
}
