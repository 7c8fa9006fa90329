/*
 * File helpers for copying an app asset out to a folder and for deleting a folder tree.
 */
package com.bravadex.ipanosdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/** Copies the asset into dirPath under its own name. */
	public static void copyAssetFileToFiles(Context context, String assetName, String dirPath) throws IOException {
		InputStream is = context.getAssets().open(assetName);
		// The folder dirPath must already exist, and a file with the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(new File(dirPath, assetName));
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
	}

	/** Deletes a folder and all it holds. */
	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file or an unreadable folder, so the recursion stops
		// at files.
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		// Children are removed first because a folder that still holds entries cannot be deleted.
		// The boolean result is ignored.
		dir.delete();
	}
}
