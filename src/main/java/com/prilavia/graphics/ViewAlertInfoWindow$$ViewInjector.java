/*
 * Fills the fields of an alert info window with its child views, looked up by resource id, and
 * sets all ten fields back to null in reset.
 */
package com.prilavia.graphics;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.R;

public class ViewAlertInfoWindow$$ViewInjector<T extends com.prilavia.graphics.ViewAlertInfoWindow> implements ButterKnife.Injector<T> {

        /**
         * Each findRequiredView call fails with the quoted field description when the id is absent
         * from source, so all ten views must exist in the layout. castView then converts each
         * found view to the target field's type.
         */
        @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
                View view;
                view = finder.findRequiredView(source, R.id.layout_infowindow_velox_main, "field 'mainContainer'");
                // mainContainer, separator, imageContainer and stubImage are declared as plain
                // View, so they take the found view without a cast.
                target.mainContainer = view;
                view = finder.findRequiredView(source, R.id.text_layout_infowindow_velox_title, "field 'title'");
                target.title = finder.castView(view, R.id.text_layout_infowindow_velox_title, "field 'title'");
                view = finder.findRequiredView(source, R.id.text_layout_infowindow_velox_probability, "field 'probability'");
                target.probability = finder.castView(view, R.id.text_layout_infowindow_velox_probability, "field 'probability'");
                view = finder.findRequiredView(source, R.id.text_layout_infowindow_velox_number_of_votes, "field 'numberOfVotes'");
                target.numberOfVotes = finder.castView(view, R.id.text_layout_infowindow_velox_number_of_votes, "field 'numberOfVotes'");
                view = finder.findRequiredView(source, R.id.view_layout_infowindow_velox_separator, "field 'separator'");
                target.separator = view;
                view = finder.findRequiredView(source, R.id.text_layout_infowindow_velox_name, "field 'userName'");
                target.userName = finder.castView(view, R.id.text_layout_infowindow_velox_name, "field 'userName'");
                view = finder.findRequiredView(source, R.id.text_layout_infowindow_confirm, "field 'confirmOrDenial'");
                target.confirmOrDenial = finder.castView(view, R.id.text_layout_infowindow_confirm, "field 'confirmOrDenial'");
                view = finder.findRequiredView(source, R.id.layout_infowindow_velox_image_container, "field 'imageContainer'");
                // imageContainer and stubImage are the two views the info window switches between
                // to show the user's picture.
                target.imageContainer = view;
                view = finder.findRequiredView(source, R.id.circleimageview_infowindow_velox, "field 'circleImageView'");
                target.circleImageView = finder.castView(view, R.id.circleimageview_infowindow_velox, "field 'circleImageView'");
                view = finder.findRequiredView(source, R.id.image_infowindow_velox_stub, "field 'stubImage'");
                target.stubImage = view;
        }

        /**
         * Once reset, the target holds no view references, and its views must be injected again
         * before it is used.
         */
        @Override public void reset(T target) {
                target.mainContainer = null;
                target.title = null;
                target.probability = null;
                target.numberOfVotes = null;
                target.separator = null;
                target.userName = null;
                target.confirmOrDenial = null;
                target.imageContainer = null;
                target.circleImageView = null;
                target.stubImage = null;
        }
}
