/*
 * The places a session's image comes from: back or front camera, gallery, or a file.
 */
package com.evrelia.croplibrary.settings;

public enum Sources {
	CAMERA_BACK, CAMERA_FRONT, GALLERY, FILE
}
