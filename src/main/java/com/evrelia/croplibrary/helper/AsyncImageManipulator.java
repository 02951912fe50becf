/*
 * Crops, rotates and scales an image file off the main thread and writes the result to a temp
 * path. doInBackground decodes the source and maps the clip rectangle back into the unrotated
 * bitmap with one matrix. It then cuts that region with a second matrix that rotates and scales it
 * to the configured crop width, and compresses it with the Settings format and quality.
 * onPostExecute hands the temp path to the callback set through setResult. The task can travel as
 * a Parcelable, but the callback is not written, so a copy read from a parcel needs setResult
 * again.
 */
package com.evrelia.croplibrary.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrelia.croplibrary.settings.Settings;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncImageManipulator extends AsyncTask<Void, Void, Void> implements Parcelable {
	
	public static final Parcelable.Creator<AsyncImageManipulator> CREATOR = new Parcelable.Creator<AsyncImageManipulator>() {
		
		@Override
		public AsyncImageManipulator createFromParcel(Parcel in) {
			return new AsyncImageManipulator(in);
		}
		
		@Override
		public AsyncImageManipulator[] newArray(int size) {
			return new AsyncImageManipulator[size];
		}
	};
	private static final String TAG = AsyncImageManipulator.class.getSimpleName();
	private Settings settings;
	private String source;
	private String temp;
	private int rotation;
	private RectF clip;
	private OnPostExecute result;

	public AsyncImageManipulator(Settings settings, String source, String temp, int rotation, RectF clip) {
		this.settings = settings;
		this.source = source;
		this.temp = temp;
		this.rotation = rotation;
		this.clip = clip;
	}

	/**
	 * Reads settings, clip, source, temp and rotation in the same order writeToParcel writes them;
	 * result stays null.
	 */
	public AsyncImageManipulator(Parcel in){
		this.settings = in.readParcelable(Settings.class.getClassLoader());
        this.clip = in.readParcelable(MyRectF.class.getClassLoader());
		this.source = in.readString();
		this.temp = in.readString();
		this.rotation = in.readInt();
	}

	public void setResult(OnPostExecute result){
		log("Setting the result callback");
		this.result = result;
	}

	@Override
	protected Void doInBackground(Void... params) {
		log("Start processing...");

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = false;

		log("Loading the bitmap");
		Bitmap bm = BitmapFactory.decodeFile(source, bmpFactoryOptions);

		int bmpW = bm.getWidth();
		int bmpH = bm.getHeight();

		// crop factor = settings_crop_size / (clip.right - clip.left)
		Matrix matrixRect = new Matrix();
		Matrix matrixBm = new Matrix();

		// matrixRect turns the clip back by -rotation about the bitmap centre, and for a quarter
		// turn it also shifts by the difference of the half sizes. For a 1000x600 bitmap at 90,
		// ws=500 and hs=300, so tw=-200 and th=-200. At 270 the sign flips and both become +200.
		// At 180 no shift is added.
		if(rotation != 0){
			log("Applying rotation to the matrices");

			float ws = 0;
			float hs = 0;
			float tw = 0;
			float th = 0;

			ws = (float)bmpW / 2;
			hs = (float)bmpH / 2;
			matrixRect.postRotate(-rotation, ws, hs);

			if(rotation % 180 != 0){
				int sign = 1;
				if(rotation == 270)
					sign = -1;

				tw = sign*(hs-ws);
				th = -sign*(ws-hs);

				matrixRect.postTranslate(tw, th);
			}

			// matrixBm turns by +rotation, the reverse of matrixRect, and is applied to the region
			// cut from the unrotated bitmap.
			matrixBm.postRotate(rotation);

		}

		// mapRect rewrites the RectF in place with the bounds of the mapped clip, so the object
		// given to the constructor is changed once this runs.
		matrixRect.mapRect(clip);

		// Crop width over clip width, e.g. 500 / 1000 = 0.5. After a quarter turn the output width
		// comes from the clip height, so the crop width is divided by the clip height instead.
		float scale = settings.getCropSize()[0] / Math.abs(clip.right - clip.left);
		if(rotation % 180 != 0){
			scale = settings.getCropSize()[0] / Math.abs(clip.top - clip.bottom);
		}

		log("Calculating scaling for the cropped section. It's: " + scale);

		// postScale comes after the rotation, so the scale acts on the already turned region.
		matrixBm.postScale(scale, scale);

		log("Scaling the bitmap's matrix");

		// min and abs accept edges in either order. The float origin is truncated and the size
		// rounded to int, and the matrix then rotates and scales only the cut region.
		Bitmap tempBM = Bitmap.createBitmap(bm, (int) Math.min(clip.left, clip.right), (int) Math.min(clip.bottom, clip.top), Math.round(Math.abs(clip.right - clip.left)), Math.round(Math.abs(clip.top - clip.bottom)), matrixBm, true);

		log("Created the new bitmap");


		// On an IOException the failure is only logged, and onPostExecute still passes temp to the
		// callback.
		try {

			log("Saving the bitmap in the file: " + temp + ", with the extension: " + settings.getCropResultFormat() + ", with the compression: " + settings.getCropQuality());

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(temp));

			tempBM.compress(settings.getCropResultFormat(), settings.getCropQuality(), out);

			out.close();

		} catch (IOException e) {
			log("There was an exception saving the file: " + e.getMessage());
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
		// Runs on the main thread; with no callback set, the path is dropped.
		if(result != null)
			result.onResult(temp);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(settings, flags);
		// The clip is wrapped in MyRectF for writing, and the Parcel constructor reads it back
		// with MyRectF's class loader.
		parcel.writeParcelable(new MyRectF(clip), flags);
		parcel.writeString(source);
		parcel.writeString(temp);
		parcel.writeInt(rotation);
	}
	
	/**
	 * Logs through CropHelpers only when debug is on in settings, so settings must be set before
	 * any call.
	 */
	private void log(String message){
        if(settings.isDebug())
            CropHelpers.log(TAG, message);
	}


    /**
     * Receives the temp path once the task has finished.
     */
    public interface OnPostExecute{
       void onResult(String destPath);
    }

}
