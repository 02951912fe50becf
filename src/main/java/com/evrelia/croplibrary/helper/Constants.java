/*
 * Shared defaults for bitmap size, JPEG compression, rotation step, output format and the .nomedia
 * name.
 */
package com.evrelia.croplibrary.helper;

import android.graphics.Bitmap;

public interface Constants {
	
	int MAX_BITMAP_SIZE = 2048;
	int DEFAULT_JPEG_COMPRESSION = 90;
	int ROTATE_DEGREES = 90;
	Bitmap.CompressFormat DEFAULT_FILE_FORMAT = Bitmap.CompressFormat.JPEG;
	
	String NO_MEDIA = ".nomedia";
	
}
