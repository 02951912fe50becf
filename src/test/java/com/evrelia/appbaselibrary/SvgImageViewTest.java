package com.evrelia.appbaselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.evrelia.appbaselibrary.svg.SvgImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgImageViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsRawSvgFromAttributeAndFromSetImageResource() {
        SvgImageView view = new SvgImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.svg_src, "@raw/svg_thermic_on").build());
        assertEquals(Color.rgb(0xFF, 0x8C, 0x00), centre(view.getDrawable()));

        view.setImageResource(R.raw.svg_thermic_off);
        assertEquals(Color.rgb(0x9E, 0x9E, 0x9E), centre(view.getDrawable()));

        view.setImageResource(0);
        assertNull(view.getDrawable());
    }

    @Test
    public void refusesSrcAndSvgSrcTogether() {
        try {
            new SvgImageView(context, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.svg_src, "@raw/svg_thermic_on")
                    .addAttribute(android.R.attr.src, "@drawable/default_icon").build());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }
}
