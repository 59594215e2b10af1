/*
 * Holds a counter, a scale starting at 1 and a timestamp starting at 0, owned by one WaveRunnable.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

final class RippleState {

	private WaveRunnable owner;
	
	/**
	 * Counter value.
	 */
	public int count;
	
	/**
	 * Scale factor.
	 */
	public float scale;
	
	/**
	 * Time stamp.
	 */
	public long timestamp;
	
	RippleState(WaveRunnable owner) {
		this.owner = owner;
		count = 0; scale = 1.0f;
		timestamp = 0;
	}

}
