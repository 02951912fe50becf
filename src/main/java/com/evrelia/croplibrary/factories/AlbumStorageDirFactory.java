/*
 * Declares one abstract lookup from an album name to a directory File.
 */
package com.evrelia.croplibrary.factories;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	/**
	 * Subclasses choose the directory; nothing here creates or checks it.
	 */
	public abstract File getAlbumStorageDir(String albumName);
}
