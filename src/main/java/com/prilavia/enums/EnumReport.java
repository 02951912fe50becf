package com.prilavia.enums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.prilavia.R;

/**
 * Enum to identify a generic report.
 * <p/>
 */
public enum EnumReport {
	/**
	 * Codes must stay unique, because get() returns the first constant whose code matches. The
	 * last argument is the alert radius that isNear() compares against.
	 */
	VELOX(0, R.drawable.ic_autovelox, R.color.velox, 200),
	DANGER(1, R.drawable.ic_checkpoint, R.color.checkpoint, 300),
	WARNING(2, R.drawable.ic_warning, R.color.warning, 200),
	ACCIDENT(3, R.drawable.ic_accident, R.color.accident, 200);
	
	private int code, icon;
	@ColorRes
	private int color;
	private BitmapDescriptor bitmapDescriptor;
	private float alertLinearDistance;
	
	
	EnumReport(int code, @DrawableRes int icon, @ColorRes int color, int alertLinearDistance) {
		this.code = code;
		this.icon = icon;
		this.color = color;
		this.alertLinearDistance = alertLinearDistance;
	}
	
	/**
	 * Method to get {@link EnumReport} object by code
	 * @param code the id
	 * @return the {@link EnumReport} object match by code
	 */
	public static EnumReport get(int code) {
		for (EnumReport element : values())
			if (element.code == code)
				return element;
		// A code that matches no constant falls back to VELOX rather than null.
		return VELOX;
	}
	
	/**
	 * Method to get the icon of {@link EnumReport} object
	 * @return icon's resource
	 */
	@DrawableRes
	public int getIcon() {
		return icon;
	}
	
	/**
	 * Method to get the icon of {@link EnumReport} object
	 * @param context the context to retrieve colored icon
	 * @return the {@link BitmapDescriptor} object
	 */
	public BitmapDescriptor getBitmapDescriptor(Context context) {
		// Built once per constant and then cached, so the marker size comes from the resources of
		// the first context passed in.
		if (bitmapDescriptor == null) {
			Drawable vectorDrawable = ContextCompat.getDrawable(context, icon);
			int w = context.getResources().getDimensionPixelSize(R.dimen.w_marker_icon);
			// The marker is square, w_marker_icon pixels on both sides.
			int h = w;
			vectorDrawable.setBounds(0, 0, w, h);
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			vectorDrawable.draw(canvas);
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bm);
		}
		return bitmapDescriptor;
	}
	
	@ColorRes
	public int getColor() {
		return color;
	}
	
	
	public int getColor(Context context) {
		return context.getResources().getColor(color);
	}
	
	public int getCode() {
		return code;
	}
	
	
	public boolean isNear(float distanceToTest) {
		// Inclusive bound: DANGER is near at exactly 300, while VELOX is not near at 201.
		return distanceToTest <= alertLinearDistance;
	}
	
	
}
