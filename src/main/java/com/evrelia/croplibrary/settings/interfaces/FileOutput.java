/*
 * Second chain step; because it extends Crop, choosing an output is optional.
 */
package com.evrelia.croplibrary.settings.interfaces;

import android.net.Uri;

import java.io.File;

public interface FileOutput extends Crop{

    Crop setFileOutput(File file);

    Crop setPathOutput(String path);

    Crop setUriOutput(Uri uri);
}
