package com.custom.lwp.MagictouchWaterwavesphonetwo;

import javax.microedition.khronos.opengles.GL10;

/**
 * The mesh side of RippleRenderer, implemented by WaterMesh.
 */
interface WallpaperRenderer {

	/**
	 * Adds a ripple at the given surface point.
	 */
	void addRipple(int x, int y);

	void onDrawFrame(GL10 gl);

	void onSurfaceChanged(GL10 gl, int width, int height);

	/**
	 * Ages the ripples once per frame.
	 *
	 * @return Whether any ripple was alive.
	 */
	boolean isAnimating();

}
