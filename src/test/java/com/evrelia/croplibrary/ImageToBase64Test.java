/*
 * Checks ImageToBase64 with a round trip and a failure: a 40×30 JPEG made by CropActivityTest.jpeg
 * is converted, the Base64 text is decoded back to bytes and read as a bitmap whose size must
 * match, and a path to a file that does not exist must make convert() throw
 * IllegalArgumentException.
 */
package com.evrelia.croplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evrelia.croplibrary.helper.ImageToBase64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToBase64Test {

    @Test
    public void convertsAMadeImageAndRejectsAMissingFile() throws Exception {
        File image = CropActivityTest.jpeg("photo.jpg", 40, 30);
        byte[] jpeg = Base64.decode(new ImageToBase64(image.getPath()).convert(), Base64.DEFAULT);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());

        try {
            // The missing file is named in the same directory as the made image, so only the
            // file's absence differs between the two calls.
            new ImageToBase64(new File(image.getParent(), "missing.jpg").getPath()).convert();
            fail();
        } catch (IllegalArgumentException expected) {
            // no such file
        }
    }
}
