/*
 * Cuts a panorama strip of six stacked faces into cube-face JPEGs, and forwards stitching requests
 * to DoPano's native code. doBmapPano2Six reads out_pant.jpg from a directory and writes negx,
 * negy, negz, posx, posy and posz beside it. doCombine2pano only logs its arguments and calls
 * combine2Pano. getOptions supplies downsampled RGB_565 decode options for createThumb.
 */
package com.bravadex.ipanosdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.opencv.core.Mat;

public class BitmapMatHelper {
	private static final String TAG = BitmapMatHelper.class.getSimpleName();

	private DoPano do_pano = new DoPano();

	public void doBmapPano2Six(String path_img) throws Exception {
		try {
			// decodeFile returns null when the file is missing or cannot be decoded; getWidth then
			// throws, and the catch rethrows the exception.
			Bitmap bitmapSix = BitmapFactory.decodeFile(path_img + File.separator + "out_pant.jpg");

			final int width = bitmapSix.getWidth();
			// Integer division drops leftover rows, so a 1000x6003 image gives 1000x1000 faces.
			final int height = bitmapSix.getHeight() / 6;

			Log.d(TAG, "----- SixPano--------width= " + width);
			Log.d(TAG, "----- SixPano--------height= " + height);

			Bitmap dstNegy;
			Bitmap dstPosy;

			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);
			matrix.postRotate(-90); // 旋转-90度
			// Strip 4 becomes posy after a -90 degree rotation.
			Bitmap posyBmap = Bitmap.createBitmap(bitmapSix, 0, 4 * height, width, height);

			dstPosy = Bitmap
					.createBitmap(posyBmap, 0, 0, posyBmap.getWidth(), posyBmap.getHeight(), matrix, true);
			posyBmap.recycle();
			posyBmap = null;

			// The same matrix is reused, so the extra 180 degrees gives strip 1 a net rotation of
			// +90 degrees for negy.
			matrix.postScale(1, 1);
			matrix.postRotate(180); // 再旋转180度
			Bitmap negyBmap = Bitmap.createBitmap(bitmapSix, 0, height, width, height);
			dstNegy = Bitmap
					.createBitmap(negyBmap, 0, 0, negyBmap.getWidth(), negyBmap.getHeight(), matrix, true);
			negyBmap.recycle();
			negyBmap = null;

			String url = path_img + File.separator + "negx.jpg";
			// Strips 0, 2, 3 and 5 are saved unrotated as negx, negz, posx and posz; each bitmap
			// is recycled right after saving so its pixels are freed before the next face is cut.
			Bitmap negxBmp = Bitmap.createBitmap(bitmapSix, 0, 0, width, height);
			BitmapUtils.saveMyBitmap(negxBmp, url);
			negxBmp.recycle();
			negxBmp = null;

			url = path_img + File.separator + "negy.jpg";
			BitmapUtils.saveMyBitmap(dstNegy, url);
			dstNegy.recycle();
			dstNegy = null;

			Bitmap negzBmp = Bitmap.createBitmap(bitmapSix, 0, 2 * height, width, height);
			url = path_img + File.separator + "negz.jpg";
			BitmapUtils.saveMyBitmap(negzBmp, url);
			negzBmp.recycle();
			negzBmp = null;

			Bitmap posxBmp = Bitmap.createBitmap(bitmapSix, 0, 3 * height, width, height);
			url = path_img + File.separator + "posx.jpg";
			BitmapUtils.saveMyBitmap(posxBmp, url);
			posxBmp.recycle();
			posxBmp = null;

			url = path_img + File.separator + "posy.jpg";
			BitmapUtils.saveMyBitmap(dstPosy, url);
			dstPosy.recycle();
			dstPosy = null;

			Bitmap poszBmp = Bitmap.createBitmap(bitmapSix, 0, 5 * height, width, height);
			url = path_img + File.separator + "posz.jpg";
			BitmapUtils.saveMyBitmap(poszBmp, url);
			poszBmp.recycle();
			poszBmp = null;

			bitmapSix.recycle();
			bitmapSix = null;
		} catch (Exception error) {
			error.printStackTrace();
			throw error;
		}
	}

	public void doCombine2pano(String camPath, String XMLPath, String imgPath, String mapPath, int type, int mode) {
		Mat dst = new Mat();
		Log.d(TAG, "----- combine2Pano -----");
		Log.d(TAG, "--- xmlPath = " + XMLPath);
		Log.d(TAG, "--- imgPath = " + imgPath);
		Log.d(TAG, "--- mapPath = " + mapPath);
		Log.d(TAG, "--- type = " + type);
		Log.d(TAG, "--- mode = " + mode);
		// Arguments pass by position: XMLPath fills img_pathname, imgPath fills rot_path, mapPath
		// fills mask_path, type fills imgIntervalTime and mode fills camCneterUpDownOffset.
		do_pano.combine2Pano(camPath, XMLPath, imgPath, mapPath, dst, type, mode);
	}

	private BitmapFactory.Options getOptions(int sampleSize){
		BitmapFactory.Options BFoptions = new BitmapFactory.Options();
		BFoptions.inDither = true;
		BFoptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 8 decodes at one eighth of the width and height (4000x2000 becomes
		// 500x250), and RGB_565 stores 2 bytes per pixel.
		BFoptions.inSampleSize = sampleSize;
		return BFoptions;
	}
	
	//生成缩略图
	private void createThumb(String localFilePath_negx,String thumbPath)throws Exception
	{
			File file=new File(thumbPath);
			// Decodes the source downsampled by 8 and writes it as a quality-100 JPEG to
			// thumbPath, replacing any existing file.
			Bitmap bmp=BitmapFactory.decodeFile(localFilePath_negx, getOptions(8));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)); 
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos); 
			bos.flush();
			bos.close();
			bmp.recycle();
	}
    
}
