/*
 * Holds the options for a capture or crop session and passes them between components as a
 * Parcelable. Instances come only from the static factories or from a parcel. The returned
 * interface types step the caller through the setters: camera and gallery instances start at the
 * output stage and a crop instance at the input stage. Input setters lead to output setters, those
 * lead to the crop options, and build returns the Settings itself. Every crop option setter except
 * enableGuidelines also sets the crop flag.
 */
package com.evrelia.croplibrary.settings;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.evrelia.croplibrary.helper.Constants;
import com.evrelia.croplibrary.settings.interfaces.Crop;
import com.evrelia.croplibrary.settings.interfaces.FileInput;
import com.evrelia.croplibrary.settings.interfaces.FileOutput;

import java.io.File;

public class Settings implements FileInput, FileOutput, Crop, Parcelable {

    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel parcel) {
            return new Settings(parcel);
        }

        @Override
        public Settings[] newArray(int i) {
            return new Settings[i];
        }
    };
    private Uri input = null, output = null;
    private boolean crop = false;
    /**
     * width and height stay -1 until setCropSize sets both; quality starts at the default JPEG
     * compression.
     */
    private int width = -1, height = -1, quality = Constants.DEFAULT_JPEG_COMPRESSION;
    private Bitmap.CompressFormat format = Constants.DEFAULT_FILE_FORMAT;
    private Sources source;
    /**
     * Five icon slots in the order rotate, preview, dismiss, save, cancel. Integer.MIN_VALUE, as
     * in background and layout, stays until a setter replaces it.
     */
    private int[] icons = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
    private int background = Integer.MIN_VALUE;
    private int layout = Integer.MIN_VALUE;
    private RelativeLayout.LayoutParams buttonParams;
    private boolean enableCropGuidelines = false; // by default dont show the guidelines
    private boolean debug = false;

    private Settings(Sources startFrom, boolean debug) {
        this.source = startFrom;
        this.debug = debug;
    }

    /**
     * Defaults to the back camera.
     */
    public static FileOutput getCameraInstance(boolean debug) {
        return getCameraInstance(false, debug);
    }

    public static FileOutput getCameraInstance(boolean frontCamera, boolean debug) {
        return new Settings(frontCamera ? Sources.CAMERA_FRONT : Sources.CAMERA_BACK, debug);
    }

    public static FileOutput getGalleryInstance(boolean debug) {
        return new Settings(Sources.GALLERY, debug);
    }

    /**
     * A crop instance starts at the input stage, and checkValidity throws until an input is set.
     */
    public static FileInput getCropInstance(boolean debug) {
        return new Settings(Sources.FILE, debug);
    }

    /**
     * Read order must mirror writeToParcel exactly. The Uris are stored whole, scheme included.
     */
    public Settings(Parcel parcel) {
        source = (Sources) parcel.readSerializable();

        // An empty string in the parcel stands for a null Uri and is read back as null.
        String uriPath = parcel.readString();
        input = !TextUtils.isEmpty(uriPath) ? Uri.parse(uriPath) : null;

        uriPath = parcel.readString();
        output = !TextUtils.isEmpty(uriPath) ? Uri.parse(uriPath) : null;

        width = parcel.readInt();
        height = parcel.readInt();
        quality = parcel.readInt();
        format = (CompressFormat) parcel.readSerializable();
        // readIntArray fills the existing array, so the written array must have the same five
        // entries.
        parcel.readIntArray(icons);
        background = parcel.readInt();
        layout = parcel.readInt();
        // Booleans travel as ints, 1 for true, in the order debug, crop, guidelines.
        debug = parcel.readInt() == 1;
        crop = parcel.readInt() == 1;
        enableCropGuidelines = parcel.readInt() == 1;
        // the button params are only written when they were set, after a 1
        if (parcel.readInt() == 1) {
            // Only width, height and the four margins are rebuilt, since no other LayoutParams
            // fields are written.
            buttonParams = new LayoutParams(parcel.readInt(), parcel.readInt());
            buttonParams.setMargins(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
        }
    }

    @Override
    public FileOutput setPathInput(String inputPath) {
        // The checks run in a chain: a non-empty string here, then an existing file that is not a
        // directory, then a non-null Uri.
        if (TextUtils.isEmpty(inputPath))
            throw new IllegalArgumentException("You must pass a not empty path");
        return setFileInput(new File(inputPath));
    }

    @Override
    public FileOutput setFileInput(File inputFile) {
        // The input has to exist. setFileOutput checks only for null, so a destination need not
        // exist yet.
        if (inputFile == null || !inputFile.exists() || inputFile.isDirectory())
            throw new IllegalArgumentException("You must pass an existing image file");
        return setUriInput(Uri.fromFile(inputFile));
    }

    @Override
    public FileOutput setUriInput(Uri uri) {
        if (uri == null)
            throw new IllegalArgumentException("You must pass a valid Uri");
        this.input = uri;
        return this;
    }

    public Uri getFileInput() {
        return input;
    }

    @Override
    public Crop setPathOutput(String destinationPath) {
        if (TextUtils.isEmpty(destinationPath))
            throw new IllegalArgumentException("You must provide a non empty path");
        return setFileOutput(new File(destinationPath));
    }

    @Override
    public Crop setFileOutput(File destinationFile) {
        if (destinationFile == null)
            throw new IllegalArgumentException("You must provide a valid output file");
        return setUriOutput(Uri.fromFile(destinationFile));
    }

    @Override
    public Crop setUriOutput(Uri uri) {
        if (uri == null)
            throw new IllegalArgumentException("You must provide a not null uri");
        this.output = uri;
        return this;
    }

    public Uri getFileOutput() {
        return output;
    }

    public boolean isCrop() {
        return crop;
    }

    @Override
    public Crop setCropQuality(int compression) {
        // Accepts 0 through 100 inclusive, so 100 passes and 101 throws.
        if (compression < 0 || compression > 100)
            throw new IllegalArgumentException("Quality must be between 0 and 100");

        this.crop = true;
        this.quality = compression;
        return this;
    }

    public int getCropQuality() {
        return quality;
    }

    @Override
    public Crop setCropSize(int width, int height) {
        // Zero or negative sizes throw, so a stored size is always positive; width is checked
        // first.
        if (width <= 0)
            throw new IllegalArgumentException("Width must be > 0");
        if (height <= 0)
            throw new IllegalArgumentException("Height must be > 0");

        this.crop = true;
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Returns a new array on each call, so changing it leaves the stored size untouched. It is
     * {-1, -1} when never set.
     */
    public int[] getCropSize() {
        return new int[]{width, height};
    }

    @Override
    public Crop setCropResultFormat(CompressFormat format) {
        if (format == null)
            throw new IllegalArgumentException("Format must be not null");

        this.crop = true;
        this.format = format;
        return this;
    }

    public CompressFormat getCropResultFormat() {
        return format;
    }

    @Override
    public Crop setCropButtonParams(LayoutParams buttonParams) {
        // Null is accepted here, and writeToParcel then writes a 0 marker with no params.
        this.crop = true;
        this.buttonParams = buttonParams;
        return this;
    }

    public LayoutParams getCropButtonParams() {
        return this.buttonParams;
    }

    @Override
    public Crop setCropIcons(int rotateIcon, int previewIcon, int dismissIcon, int saveIcon, int cancelIcon) {
        this.crop = true;
        icons[0] = rotateIcon;
        icons[1] = previewIcon;
        icons[2] = dismissIcon;
        icons[3] = saveIcon;
        icons[4] = cancelIcon;
        return this;
    }

    public int getCropRotateIcon() {
        return icons[0];
    }

    public int getCropPreviewIcon() {
        return icons[1];
    }

    public int getCropDisimissIcon() {
        return icons[2];
    }

    public int getCropSaveIcon() {
        return icons[3];
    }

    public int getCropCancelIcon() {
        return icons[4];
    }

    @Override
    public Crop setCropBackground(int background) {
        this.crop = true;
        this.background = background;
        return this;
    }

    public int getCropBackground() {
        return background;
    }

    @Override
    public Crop setDialogFragmentLayout(int layoutID) {
        this.crop = true;
        this.layout = layoutID;
        return this;
    }

    @Override
    public Crop enableGuidelines() {
        // Unlike the other crop setters, this leaves the crop flag unchanged.
        this.enableCropGuidelines = true;
        return this;
    }

    public boolean isEnableCropGuidelines() {
        return enableCropGuidelines;
    }

    public int getDialogFragmentLayout() {
        return layout;
    }

    /**
     * Never returns false: the only failure is a FILE source without an input, which throws.
     */
    public boolean checkValidity() {
        if (source == Sources.FILE && input == null)
            throw new IllegalArgumentException("You cannot crop a file without passing it");
        return true;
    }

    public boolean isDebug() {
        return debug;
    }

    public Sources getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(source);
        // A null Uri is written as an empty string, which the Parcel constructor turns back into
        // null.
        parcel.writeString(input != null ? input.toString() : "");
        parcel.writeString(output != null ? output.toString() : "");
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(quality);
        parcel.writeSerializable(format);
        parcel.writeIntArray(icons);
        parcel.writeInt(background);
        parcel.writeInt(layout);
        parcel.writeInt(debug ? 1 : 0);
        parcel.writeInt(crop ? 1 : 0);
        parcel.writeInt(enableCropGuidelines ? 1 : 0);
        // A 1 tells the reader that the button params follow.
        parcel.writeInt(buttonParams != null ? 1 : 0);
        if (buttonParams != null) {
            parcel.writeInt(buttonParams.width);
            parcel.writeInt(buttonParams.height);
            parcel.writeInt(buttonParams.leftMargin);
            parcel.writeInt(buttonParams.topMargin);
            parcel.writeInt(buttonParams.rightMargin);
            parcel.writeInt(buttonParams.bottomMargin);
        }
    }

    /**
     * Returns this same object, so later changes through the builder are seen by whoever holds the
     * result.
     */
    @Override
    public Settings build() {
        return this;
    }
}
