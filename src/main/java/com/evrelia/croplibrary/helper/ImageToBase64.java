/*
 * Decodes an image file into a scaled bitmap, compresses it as JPEG and returns the bytes as a
 * base64 string. Size and quality are set beforehand. convert falls back to the file's own
 * dimensions when no size was given, and throws IllegalArgumentException when the file cannot be
 * decoded.
 */
package com.evrelia.croplibrary.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageToBase64 {

    private static final String TAG = ImageToBase64.class.getSimpleName();
    private String imagePath;
    private int[] imageSize;
    private int quality = 60;
    private AsyncTask process;


    public ImageToBase64(@NonNull String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageSize(int widthPx, int heightPx) {
        if(widthPx <= 0 || heightPx <= 0)
            throw new IllegalArgumentException("Width and Height must be >= 0");

        this.imageSize = new int[]{widthPx, heightPx};
    }

    /**
     * Clamps instead of throwing: -5 becomes 0 and 150 becomes 100. The default is 60.
     */
    public void setQuality(int quality) {
        if(quality < 0)
            quality = 0;
        this.quality = quality > 100 ? 100 : quality;

    }

    public String convert() throws IllegalArgumentException{
        String[] out = new String[]{"jpeg", ""};
        Log.d(TAG, "ImagePath: " + imagePath);
        // Only the bounds are decoded here. If the file cannot be read, BitmapFactory leaves
        // outWidth at -1 and setImageSize throws. The size read is kept for later calls.
        if(imageSize == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            setImageSize(options.outWidth, options.outHeight);
        }

        Bitmap bm = CropHelpers.prepareScaledBitmapForImageView(imageSize[0], imageSize[1], imagePath);
        Log.d(TAG, "Bm is null: " + (bm == null));
        if(bm == null){
            throw new IllegalArgumentException("The image file could not be found or decoded at this path:\n" + imagePath);
        }

        String name = new File(imagePath).getName();
        Log.d(TAG, "name: " + name);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The output is always JPEG at the stored quality, and Base64.DEFAULT breaks the text into
        // lines.
        bm.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        out[1] = Base64.encodeToString(byteArray, Base64.DEFAULT);

        if(out[1] == null)
            throw new IllegalArgumentException("The image file could not be converted to base64. Path:\n" + imagePath);

        return out[1];
    }
}
