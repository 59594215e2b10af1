package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.custom.lwp.MagictouchWaterwavesphoneone.R;

/**
 * The settings screen the wallpaper picker opens; it writes the service's shared preferences.
 */
public final class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesName(IvickyWallpaperService.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick changes nothing.
		if (requestCode == ImagePickerPreference.PICK_IMAGE && resultCode == RESULT_OK) {
			((ImagePickerPreference)findPreference("custom_image")).setImage(data.getData());
		}
	}

}
