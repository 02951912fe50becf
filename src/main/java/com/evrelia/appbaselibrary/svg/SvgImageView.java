package com.evrelia.appbaselibrary.svg;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evrelia.appbaselibrary.R;

/**
 * ImageView that shows SVG files stored as raw resources, through the shared SvgLruCache. A
 * drawable from svg_src is never combined with android:src.
 */
public class SvgImageView extends ImageView {

    private static final String TAG = SvgImageView.class.getSimpleName();
    private static final String RAW = "raw";
    private SvgLruCache cache;

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from both constructors. In the layout editor the cache is never obtained, so cache
     * stays null there and setSvgSrc must not run.
     */
    private void init(Context context, AttributeSet attrs){
        if (!isInEditMode()) {
            cache = SvgLruCache.getInstance(context);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SvgImageView, 0, 0);
        try {
            int srcSvg = a.getResourceId(R.styleable.SvgImageView_svg_src, 0);
            int src = a.getResourceId(R.styleable.SvgImageView_android_src, 0);
            // The two attributes would compete for the same drawable, so setting both is rejected
            // at inflation.
            if (srcSvg != 0 && src != 0) {
                throw new IllegalArgumentException("You cannot set tags 'src' and 'svg_src' at the same time!");
            }
            if (srcSvg != 0) {
                // The layout editor preview gets a fixed placeholder instead of parsing the SVG.
                if (isInEditMode()) {//Placeholder for the layout editor preview
                    setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
                }else{
                    setSvgSrc(srcSvg);
                }
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setImageResource(int id) {
        // Only ids whose resource type is "raw" are treated as SVG; everything else goes to the
        // normal ImageView path, and 0 clears the image there. Another unknown id makes the type
        // lookup throw Resources.NotFoundException.
        if (isInEditMode() || id == 0 || !RAW.equals(getResources().getResourceTypeName(id))) {
            super.setImageResource(id);
        } else {
            /*
             * We have got svg_src (from tag inflated from xml) and try set image programmatic
             */
            setSvgSrc(id);
        }
    }

    private void setSvgSrc(int id) {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            setAdjustViewBounds(true);
        }
        setScaleType(ScaleType.FIT_CENTER);
        // PictureDrawable is drawn with a software layer because drawPicture is not supported on
        // hardware-accelerated canvases in older releases.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setImageDrawable(cache.get(id));
    }
}
