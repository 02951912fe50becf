/*
 * Caches parsed SVG raw resources as drawables keyed by resource id, behind one shared instance. A
 * lookup that misses makes LruCache call create, which parses the resource with AndroidSVG through
 * getDrawableFromSvg and renders it to a PictureDrawable. Later lookups of the same id return that
 * same drawable until it is evicted.
 */
package com.evrelia.appbaselibrary.svg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.support.annotation.RawRes;
import android.support.v4.util.LruCache;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evrelia.appbaselibrary.utils.Log;

public class SvgLruCache extends LruCache<Integer, Drawable> {

    private static final String TAG = SvgLruCache.class.getSimpleName();
    private Context context;
    private static SvgLruCache instance;

    protected SvgLruCache(int memSize, Context context) {
        super(memSize);
        Log.d(TAG, "Cache size: " + memSize + " MB");
        this.context = context;
    }

    /**
     * Created lazily on the first call. The application context of the first caller is kept, and
     * contexts passed on later calls are ignored.
     */
    public static SvgLruCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            // maxMemory is in bytes, so max is the heap limit in KiB and the cache gets a
            // sixteenth of it; a 256 MiB limit gives 262144 / 16 = 16384.
            int max = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int size = max / 16;
            // The application context is stored rather than the caller's, so the shared instance
            // does not hold on to an Activity.
            instance = new SvgLruCache(size, context.getApplicationContext());
            return instance;
        }
    }

    @Override
    protected Drawable create(@RawRes Integer id) {
        Drawable pictureDrawable = null;
        try {
            Log.d(TAG, "Loading new resource id: " + id);
            long time = System.currentTimeMillis();
            pictureDrawable = getDrawableFromSvg(context, id);
            put(id, pictureDrawable);
            Log.d(TAG, "Time needed to load the resource " + id + " is " + (System.currentTimeMillis() - time) + " ms");
        } catch (SVGParseException e) {
            Log.e(TAG, e.getMessage());
        }
        return pictureDrawable;
    }

    public static Drawable getDrawableFromSvg(Context context, @RawRes int id) throws SVGParseException{
        SVG svg = SVG.getFromResource(context, id);
        return new PictureDrawable(svg.renderToPicture());
    }

}
