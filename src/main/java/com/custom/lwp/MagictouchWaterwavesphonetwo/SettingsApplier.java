/*
 * Applies one snapshot of wallpaper settings to the renderer when the engine's event queue runs
 * it. It drops the current mesh first, so the next drawn frame rebuilds it with the new static
 * grid size. The texture type and path mark the texture dirty only when they differ from the
 * renderer's current values. Nothing happens if the engine no longer has a renderer.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

final class SettingsApplier implements Runnable
{
	private WaterWallpaperEngine engine;
	
	private final int gridSize;
	
	private final int rippleCount;
	
	private final TextureType textureType;
	
	private final String texturePath;
	
	private final boolean keepRatio;
	
	private final int frameInterval;
	
	SettingsApplier(WaterWallpaperEngine engine, int gridSize, int rippleCount, TextureType textureType, String texturePath, boolean keepRatio, int frameInterval) {
		this.engine = engine;
		this.gridSize = gridSize;
		this.rippleCount = rippleCount;
		this.textureType = textureType;
		this.texturePath = texturePath;
		this.keepRatio = keepRatio;
		this.frameInterval = frameInterval;
	}
	
	@Override
	public final void run() {
    	if (this.engine.renderer != null) {
    		this.engine.renderer.resetMesh();
    		
    		RippleRenderer.gridSize = this.gridSize;

    		WaterMesh.maxRipples = this.rippleCount;
    				
    		this.engine.renderer.setTextureType(this.textureType);
    		
    		this.engine.renderer.setTexture(this.texturePath, this.keepRatio);
    		
    		this.engine.renderer.setFrameTime(this.frameInterval);
    	}
	}

}
