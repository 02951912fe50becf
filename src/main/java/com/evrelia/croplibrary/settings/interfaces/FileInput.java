/*
 * First chain step: one input given as File, path or Uri leads on to FileOutput.
 */
package com.evrelia.croplibrary.settings.interfaces;

import android.net.Uri;

import java.io.File;

public interface FileInput {

    FileOutput setFileInput(File file);

    FileOutput setPathInput(String path);

    FileOutput setUriInput(Uri uri);

}
