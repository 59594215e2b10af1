/*
 * Stand-in for the maker's corelib library, which no registry serves: only the members this
 * wallpaper calls, written from their callers.
 */
package com.custom.corelib;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

public final class AppUtils {

	/**
	 * Whether external storage is mounted.
	 */
	public static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether the path lies under the external storage directory.
	 */
	public static boolean isInExternalStorage(String path) {
		return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
	}

	/**
	 * Decodes a drawable at its own size, without density scaling.
	 */
	public static Bitmap loadRawBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * The file's image as a width by height bitmap: the centre of the image with the target's
	 * ratio, scaled to fit. null when the file is missing or not an image.
	 */
	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		Bitmap image = BitmapFactory.decodeFile(path);
		if (image == null) {
			return null;
		}
		float scale = Math.max(width / (float)image.getWidth(), height / (float)image.getHeight());
		int cropWidth = Math.round(width / scale), cropHeight = Math.round(height / scale);
		Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - cropWidth) / 2, (image.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

}
