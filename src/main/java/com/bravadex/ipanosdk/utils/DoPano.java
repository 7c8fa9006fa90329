/*
 * Thin Java entry point to the native panorama routine combine2Cam. The static block loads
 * opencv_java3 and ipano only when OpenCVLoader.initDebug succeeds. When it fails, ipano is not
 * loaded here, and calling combine2Cam throws UnsatisfiedLinkError.
 */
package com.bravadex.ipanosdk.utils;

import android.util.Log;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class DoPano {

	private static final String TAG = DoPano.class.getSimpleName();

	static {
		Log.d(TAG, "----- load_so_Library -----");
		if (!OpenCVLoader.initDebug()) {
			Log.e(TAG, "  OpenCVLoader.initDebug(), not working.");
		} else {
			System.loadLibrary("opencv_java3");
			System.loadLibrary("ipano");
			Log.d(TAG, "  OpenCVLoader.initDebug(), working.");
		}
	}

	public DoPano() {
		if (!OpenCVLoader.initDebug()) {
			Log.e(this.getClass().getSimpleName(), "  OpenCVLoader.initDebug(), not working.");
		} else {
			Log.d(this.getClass().getSimpleName(), "  OpenCVLoader.initDebug(), working.");
		}
	}

	public void combine2Pano(final String calib_path, final String img_pathname, final String rot_path,
			String mask_path, Mat dst, int imgIntervalTime, int camCneterUpDownOffset) {
		// The Mat is passed by its native address, so the native code writes its result straight
		// into dst.
		combine2Cam(calib_path, img_pathname, rot_path, mask_path, dst.getNativeObjAddr(), imgIntervalTime,
				camCneterUpDownOffset);
	}

	private static native void combine2Cam(final String calib_path, final String img_path, final String rot_path,
			String mask_path, long matAddr, int imgIntervalTime, int camCneterUpDownOffset);

}
