package com.evrelia.appbaselibrary;

import android.graphics.Typeface;

import com.evrelia.appbaselibrary.textViews.FontSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FontSingletonTest {

    @Test
    public void loadsFontFromAssetsOnceAndRefusesUnknownName() {
        FontSingleton fonts = FontSingleton.getInstance(RuntimeEnvironment.getApplication());
        Typeface font = fonts.getFont("DejaVuSans"); // fonts/ttf alone holds it
        assertNotNull(font);
        assertSame(font, fonts.getFont("DejaVuSans"));
        try {
            fonts.getFont("NoSuchFont");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
