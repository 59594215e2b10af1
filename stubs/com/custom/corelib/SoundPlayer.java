/*
 * Stand-in for the maker's corelib library, which no registry serves: only the members this
 * wallpaper calls, written from their callers.
 */
package com.custom.corelib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.custom.lwp.MagictouchWaterwavesphoneone.R;

/**
 * Plays the water sound through a SoundPool on the media stream.
 */
public final class SoundPlayer {

	private Context context;

	private SoundPool soundPool;

	private AudioManager audioManager;

	public void initialize(Context context) {
		this.context = context;
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * @return The sound id of res/raw/water.
	 */
	public int loadWaterSound() {
		return this.soundPool.load(this.context, R.raw.water, 1);
	}

	/**
	 * @return The media stream volume as a part of its maximum.
	 */
	public float getVolumeRatio() {
		return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Plays the sound looping on both channels.
	 *
	 * @return The stream id, 0 when it can't play.
	 */
	public int playSound(int soundId, float volume) {
		return this.soundPool.play(soundId, volume, volume, 1, -1, 1f);
	}

	public void setVolume(int streamId, float volume) {
		this.soundPool.setVolume(streamId, volume, volume);
	}

	public void stop(int streamId) {
		this.soundPool.stop(streamId);
	}

	public void release() {
		this.soundPool.release();
	}

}
