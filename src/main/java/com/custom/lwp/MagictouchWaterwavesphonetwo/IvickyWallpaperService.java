package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.service.wallpaper.WallpaperService;

/**
 * The wallpaper's start: the host creates this service and asks it for an engine.
 */
public final class IvickyWallpaperService extends WallpaperService {

	/**
	 * Shared preferences of the wallpaper and its settings screen.
	 */
	public static final String SHARED_PREFS_NAME = "water_settings";

	/**
	 * This build is the full edition, so lite mode stays off.
	 */
	static boolean liteMode = false;

	static boolean isLiteMode() {
		return liteMode;
	}

	@Override
	public Engine onCreateEngine() {
		return new WaterWallpaperEngine(this, this, SHARED_PREFS_NAME);
	}

}
