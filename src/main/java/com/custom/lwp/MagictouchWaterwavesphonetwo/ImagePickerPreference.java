package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.custom.lwp.MagictouchWaterwavesphoneone.R;

/**
 * The custom_image preference: asks whether to keep the image's ratio, then lets the system
 * picker choose the image.
 */
public final class ImagePickerPreference extends Preference {

	/**
	 * Request code of the system image picker.
	 */
	static final int PICK_IMAGE = 1;

	public ImagePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		ToggleClickListener listener = new ToggleClickListener(this);

		new AlertDialog.Builder(getContext())
			.setTitle(getTitle())
			.setItems(R.array.image_modes, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.show();
	}

	/**
	 * Stores keep_image_ratio and starts the system image picker.
	 */
	void pickImage(boolean keepRatio) {
		getSharedPreferences().edit().putBoolean("keep_image_ratio", keepRatio).commit();

		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity)getContext()).startActivityForResult(pick, PICK_IMAGE);
	}

	/**
	 * Stores the picked image's file path as custom_image.
	 */
	void setImage(Uri image) {
		Cursor cursor = getContext().getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null);

		if (cursor.moveToFirst()) {
			String path = cursor.getString(0);

			persistString(path);
			setSummary(path);
		}
		cursor.close();
	}

}
