/*
 * Forwards a dialog choice to ImagePickerPreference.pickImage: item 0 passes true, item 1 passes
 * false, and any other index does nothing.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.content.DialogInterface;

final class ToggleClickListener implements DialogInterface.OnClickListener {

	private ImagePickerPreference preference;
	
	ToggleClickListener(ImagePickerPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				this.preference.pickImage(true);
				break;
			case 1:
				this.preference.pickImage(false);
				break;
		}
	}

}
