/*
 * Stand-in for the maker's opengl library, which no registry serves: only the members this
 * wallpaper calls, written from their callers.
 */
package com.custom.opengl.util;

import android.os.SystemClock;

/**
 * Holds each frame to a set length by sleeping out the rest of it.
 */
public final class FrameTimer {

	private long frameTime = 0;

	private long frameStart = 0;

	public void setFrameTime(long frameTime) {
		this.frameTime = frameTime;
	}

	public void beginFrame() {
		this.frameStart = SystemClock.uptimeMillis();
	}

	public void endFrame() {
		long rest = this.frameTime - (SystemClock.uptimeMillis() - this.frameStart);
		if (rest > 0) {
			SystemClock.sleep(rest);
		}
	}

}
