/*
 * Writes an Android Bitmap to disk as a JPEG file.
 */
package com.bravadex.ipanosdk.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/** Writes the bitmap as a JPEG file at path. */
	public static void saveMyBitmap(Bitmap bitmap, String path) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
		// A quality of 100 is the top of the 0 to 100 range. Any file already at path is
		// overwritten.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
}
