package com.custom.lwp.MagictouchWaterwavesphonetwo;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper the way the wallpaper host does, with Robolectric as the host. Arguments
 * are touches, x,y pairs: each is a down and an up.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLauncher {

	public static void main(String[] args) {
		System.setProperty("touches", String.join(" ", args));
		JUnitCore.main(WallpaperLauncher.class.getName());
	}

	/**
	 * Creates the service and its engine, hands it a 1080x1920 surface and makes it visible.
	 */
	static WaterWallpaperEngine start() {
		WaterWallpaperEngine engine = (WaterWallpaperEngine)Robolectric.setupService(IvickyWallpaperService.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		run(100);
		return engine;
	}

	static void touch(WaterWallpaperEngine engine, int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A finger down at x,y, held for 200 ms of frames, then up.
	 */
	static void tap(WaterWallpaperEngine engine, float x, float y) {
		touch(engine, MotionEvent.ACTION_DOWN, x, y);
		run(200);
		touch(engine, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Lets the engine's events and frames run for the given milliseconds of the host's clock.
	 */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void host() {
		WaterWallpaperEngine engine = start();
		for (String point : System.getProperty("touches", "").split(" ")) {
			if (!point.isEmpty()) {
				String[] xy = point.split(",");
				tap(engine, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				run(200);
			}
		}
		run(30000);
		engine.onDestroy();
	}

}
