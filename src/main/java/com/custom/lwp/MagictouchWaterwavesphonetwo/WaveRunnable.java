package com.custom.lwp.MagictouchWaterwavesphonetwo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.os.Handler;

import com.custom.corelib.SoundPlayer;

/**
 * Fades out the water sounds released at ACTION_UP, step by step on the handler, and stops each
 * once silent.
 */
final class WaveRunnable implements Runnable {

	/**
	 * Volume steps of one fade.
	 */
	private static int fadeSteps = 10;

	/**
	 * Time between two steps in milliseconds.
	 */
	private static long stepTime = 50L;

	private RippleRenderer renderer;

	private final SoundPlayer player;

	private final Handler handler;

	/**
	 * Fading sounds by stream id: count is the steps left, scale the start volume.
	 */
	private final HashMap<Integer, RippleState> waves = new HashMap<Integer, RippleState>();

	WaveRunnable(RippleRenderer renderer, SoundPlayer player, Handler handler) {
		this.renderer = renderer;
		this.player = player;
		this.handler = handler;
	}

	void addWave(int streamId, float level) {
		RippleState state = new RippleState(this);
		state.count = fadeSteps;
		state.scale = level;
		this.waves.put(streamId, state);
	}

	@Override
	public final void run() {
		this.handler.removeCallbacks(this);

		Iterator<Map.Entry<Integer, RippleState>> it = this.waves.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, RippleState> wave = it.next();
			RippleState state = wave.getValue();

			state.count--;
			if (state.count > 0) {
				this.player.setVolume(wave.getKey(), state.scale * state.count / fadeSteps);
			}
			else {
				this.player.stop(wave.getKey());
				it.remove();
			}
		}

		if (!this.waves.isEmpty()) {
			this.handler.postDelayed(this, stepTime);
		}
	}

	void stopAll() {
		this.handler.removeCallbacks(this);

		for (int streamId : this.waves.keySet()) {
			this.player.stop(streamId);
		}
		this.waves.clear();
	}

}
