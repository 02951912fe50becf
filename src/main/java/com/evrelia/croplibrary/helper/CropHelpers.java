package com.evrelia.croplibrary.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evrelia.croplibrary.factories.AlbumStorageDirFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File, image and matrix helpers of the crop library. Temporary images live in a private album
 * folder of the app, which the media scanner skips and which is deleted as a whole when the crop
 * ends.
 */
public class CropHelpers {

    private static final String TAG = CropHelpers.class.getSimpleName();
    private static final String ALBUM_NAME = "CropTemp";

    /**
     * Creates an empty JPEG file in the album folder.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", getAlbumDir(context));
    }

    /**
     * The album folder inside the app's own pictures folder, created with its .nomedia marker.
     */
    public static File getAlbumDir(final Context context) {
        AlbumStorageDirFactory factory = new AlbumStorageDirFactory() {
            @Override
            public File getAlbumStorageDir(String albumName) {
                return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
            }
        };
        File dir = factory.getAlbumStorageDir(ALBUM_NAME);
        if (dir.mkdirs()) {
            try {
                new File(dir, Constants.NO_MEDIA).createNewFile();
            } catch (IOException e) {
                log(TAG, "Cannot create " + Constants.NO_MEDIA + ": " + e.getMessage());
            }
        }
        return dir;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * The file path of a plain path, a file:// Uri or a content:// Uri of the media store.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves the image into the device's Pictures folder and returns its new path, or null when it
     * cannot be moved.
     */
    public static String moveImageToPicturePath(Context context, File image) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File destination = new File(pictures, image.getName());
        try {
            copy(image, destination);
        } catch (IOException e) {
            log(TAG, "Cannot move the image: " + e.getMessage());
            return null;
        }
        image.delete();
        return destination.getAbsolutePath();
    }

    /**
     * The clockwise rotation in degrees that the EXIF orientation of the image asks for.
     */
    public static int getRotationFromExifData(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            log(TAG, "Cannot read the EXIF data: " + e.getMessage());
        }
        return 0;
    }

    /**
     * How many times the image, turned by the given degrees, is larger than the requested size
     * on the side that fits it in.
     */
    public static float calculateImageScaling(int reqWidth, int reqHeight, int degrees, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int width = degrees % 180 != 0 ? options.outHeight : options.outWidth;
        int height = degrees % 180 != 0 ? options.outWidth : options.outHeight;

        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        return Math.max((float) width / reqWidth, (float) height / reqHeight);
    }

    public static float getScaling(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public static float getTranX(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public static float getTranY(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    /**
     * Decodes the image to fit in the given size, keeping its proportions. Null when the file
     * cannot be decoded.
     */
    public static Bitmap prepareScaledBitmapForImageView(int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
