/*
 * Wraps one touch event so the engine can queue it and later pass it to the renderer's onTouch
 * when the task runs.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.view.MotionEvent;

final class TouchEventTask implements Runnable {

	private WaterWallpaperEngine engine;

	private final MotionEvent event;

	TouchEventTask(WaterWallpaperEngine engine, MotionEvent event) {
		this.engine = engine;
	
		this.event = event;
	}
	
	@Override
	public final void run() {
        this.engine.renderer.onTouch(this.event);
	}

}
