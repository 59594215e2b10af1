/*
 * Stand-in for the GL wallpaper framework, which no registry serves: the renderer that GLEngine
 * drives.
 */
package com.custom.opengl.glwallpaperservice;

import javax.microedition.khronos.opengles.GL10;

public interface Renderer {

	void onSurfaceCreated(GL10 gl);

	void onSurfaceChanged(GL10 gl, int width, int height);

	void onDrawFrame(GL10 gl);

}
