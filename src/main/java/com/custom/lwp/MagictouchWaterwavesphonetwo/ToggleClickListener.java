/*
 * Relays a two-choice dialog click to the preference: index 0 passes true, index 1 passes false,
 * and any other index does nothing.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.content.DialogInterface;

final class ToggleClickListener implements DialogInterface.OnClickListener {

	private ImagePickerPreference settings;
	
	ToggleClickListener(ImagePickerPreference settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				ImagePickerPreference.access$300(this.settings, true);
				break;
			case 1:
				ImagePickerPreference.access$300(this.settings, false);
				break;
		}
	}

}
