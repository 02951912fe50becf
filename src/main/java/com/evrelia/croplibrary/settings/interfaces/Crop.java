/*
 * Fluent crop options: every setter returns Crop, so calls chain in any order until build() from
 * Build yields Settings.
 */
package com.evrelia.croplibrary.settings.interfaces;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public interface Crop extends Build{

    Crop setCropIcons(int rotateIcon,
                      int previewIcon,
                      int dismissIcon,
                      int saveIcon,
                      int cancelIcon);

    Crop setCropButtonParams(RelativeLayout.LayoutParams buttonParams);

    Crop setCropSize(int width, int height);

    Crop setCropQuality(int quality);

    Crop setCropBackground(int drawableResId);

    Crop setCropResultFormat(Bitmap.CompressFormat cropResultFormat);

    /**
     * Takes no flag, so guidelines can be turned on here but never off through this chain.
     */
    Crop enableGuidelines();

    Crop setDialogFragmentLayout(int dialogFragmentLayoutId);

}
