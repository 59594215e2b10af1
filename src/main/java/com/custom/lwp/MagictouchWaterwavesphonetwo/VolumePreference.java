package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * The audio_volume preference: a seek bar from 0 to 100 that stores an int percent.
 */
public final class VolumePreference extends DialogPreference {

	private SeekBar seekBar;

	public VolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		this.seekBar = new SeekBar(getContext());
		this.seekBar.setMax(100);
		// 50 is the engine's default.
		this.seekBar.setProgress(getPersistedInt(50));
		return this.seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			persistInt(this.seekBar.getProgress());
		}
	}

}
