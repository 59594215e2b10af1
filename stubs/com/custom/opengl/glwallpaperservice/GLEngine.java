/*
 * Plain stand-in for the GL wallpaper framework, which no registry serves. No EGL or GPU exists
 * here: the renderer runs on the looper that created the engine and gets a GL10 that does
 * nothing.
 */
package com.custom.opengl.glwallpaperservice;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class GLEngine extends WallpaperService.Engine {

	/**
	 * Queued events and frames run in order on this handler.
	 */
	private final Handler handler = new Handler();

	private final GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class}, (proxy, method, args) -> null);

	private final Runnable frame = this::drawFrame;

	private Renderer renderer;

	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	private boolean hasSurface = false, visible = true;

	public GLEngine(WallpaperService service) {
		service.super();
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public void queueEvent(Runnable event) {
		this.handler.post(event);
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			requestRender();
		}
	}

	private void requestRender() {
		// A short interval between frames, so a caller idling the looper gets a bounded number.
		if (!this.handler.hasCallbacks(this.frame)) {
			this.handler.postDelayed(this.frame, 16);
		}
	}

	private void drawFrame() {
		if (this.hasSurface && this.visible) {
			this.renderer.onDrawFrame(this.gl);
			if (this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				requestRender();
			}
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		queueEvent(() -> this.renderer.onSurfaceCreated(this.gl));
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		queueEvent(() -> {
			this.hasSurface = true;
			this.renderer.onSurfaceChanged(this.gl, width, height);
			requestRender();
		});
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		this.visible = visible;
		if (visible) {
			requestRender();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.hasSurface = false;
		this.handler.removeCallbacksAndMessages(null);
	}

}
