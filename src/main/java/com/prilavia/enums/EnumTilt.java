package com.prilavia.enums;

import android.support.annotation.DrawableRes;

import com.prilavia.R;

public enum EnumTilt {
	/**
	 * V_3D is the only constant marked as default, so getDefault() returns it. If no constant were
	 * marked, getDefault() would return null.
	 */
	V_NORMAL(0, R.mipmap.btn_2d),
	V_3D(45, R.mipmap.btn_3d, true);

	private static final String TAG = EnumTilt.class.getSimpleName();
	
	private int degrees;
	private int iconResource;
	private boolean isDefault = false;
	
	
	EnumTilt(int degrees, @DrawableRes int icon) {
		this.degrees = degrees;
		this.iconResource = icon;
	}
	
	EnumTilt(int degrees, @DrawableRes int icon, boolean _default) {
		this.degrees = degrees;
		this.iconResource = icon;
		this.isDefault = _default;
	}
	
	/**
	 * get the camera's tilt in degrees
	 * @return the camera's tilt in degrees
	 */
	public int getDegrees() {
		return this.degrees;
	}
	
	/**
	 * get the resource drawable to set as button image
	 * @return the resource id of the drawable
	 */
	@DrawableRes
	public int getIcon() {
		return iconResource;
	}
	
	/**
	 * get the first default tilt mode to set as initial mode
	 * @return the first default tilt mode to set as initial mode
	 */
	public static EnumTilt getDefault() {
		for (EnumTilt enumTilt: values())
			if (enumTilt.isDefault)
				return enumTilt;
		return null;
	}
	
	/**
	 * get the next tilt mode to change camera's tilt
	 * @return the next tilt mode to change camera's tilt
	 */
	public EnumTilt getNext() {
		EnumTilt[] all = values();
		// Steps through the constants in declaration order and wraps around: V_NORMAL goes to
		// V_3D, and V_3D goes back to V_NORMAL.
		for (int i = 0; i < all.length; i++)
			if (all[i] == this)
				return all[(i + 1) % all.length];
		return getDefault();
	}
	
}
