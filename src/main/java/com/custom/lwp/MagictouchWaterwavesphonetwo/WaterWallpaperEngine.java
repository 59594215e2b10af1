/*
 * Wires a RippleRenderer into the GL wallpaper engine and keeps it in step with a named
 * SharedPreferences file, touches and visibility. Each preference change rereads every setting.
 * Audio settings go to the renderer at once, while the rest are bundled into a SettingsApplier and
 * passed to queueEvent. Touches are queued the same way as TouchEventTask objects, and visibility
 * is forwarded directly.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.custom.opengl.glwallpaperservice.GLEngine;

public final class WaterWallpaperEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

	private IvickyWallpaperService service;
	
	private SharedPreferences preferences;
	
	/**
	 * Reference to the renderer instance.
	 */
	RippleRenderer renderer;
	
	public WaterWallpaperEngine(IvickyWallpaperService service, Context context, String settings) {
		super(service);
		
		this.service = service;
		
		// Construct the main rendering class.
		this.renderer = new RippleRenderer(this, context);
		
		// The renderer must exist before the first onSharedPreferenceChanged call below, which
		// skips audio setup when renderer is null.
		setRenderer(this.renderer);
		
		this.preferences = service.getSharedPreferences(settings, Context.MODE_PRIVATE);
		this.preferences.registerOnSharedPreferenceChangeListener(this);

		// The key is ignored and every setting is reread, so passing null here applies the stored
		// values once at startup.
		onSharedPreferenceChanged(this.preferences, null);
	}
	
	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		
		setTouchEventsEnabled(true);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
    	// Renderer is set to null here, so the later listener and visibility paths check for null
    	// first.
    	if (this.renderer != null) {
    		this.renderer.release();
    		this.renderer = null;
    	}
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// In lite mode, grid, ripple count, audio, volume and speed keep their defaults, and only
    	// "ice" and "sky" are honored as textures; any other choice stays rocks.
    	boolean lightweight = IvickyWallpaperService.isLiteMode();

    	String text = "";
    	
    	int grid = 32;
		int ripples = 16;
		
		boolean audio = false;
		float volume = 0f;
		
		int speed = 1;
		
		TextureType textureType = TextureType.rocks;
		String texture = "";
		boolean keepRatio = false;
		
		int frameInterval = 50;
    	
    	if (!lightweight) {
			// These settings are stored as strings; a value that is not a decimal integer makes
			// Integer.valueOf throw.
			grid = Integer.valueOf(sharedPreferences.getString("ripples_grid_size", "32"));
			
			ripples = Integer.valueOf(sharedPreferences.getString("ripples_count", "16"));
	    	
			audio = sharedPreferences.getBoolean("audio_enabled", false);
			// Volume is stored as a whole percentage, so the default 50 becomes 0.5.
			volume = sharedPreferences.getInt("audio_volume", 50) / 100f;
			
			speed = Integer.valueOf(sharedPreferences.getString("ripples_speed", "1"));
    	}
    	
    	text = sharedPreferences.getString("texture_type", "");
    	
    	if (text != null) {
    		if (text.equals("ice")) {
    			textureType = TextureType.ice;
    		}
    		else if (text.equals("sky")) {
    			textureType = TextureType.sky;
    		}
    		else if (!lightweight) {
    			if (text.equals("galaxy")) {
        			textureType = TextureType.galaxy;
        		}
        		else if (text.equals("fire")) {
        			textureType = TextureType.fire;
        		}
        		else if (text.equals("paper")) {
        			textureType = TextureType.paper;
        		}
        		else if (text.equals("metal")) {
        			textureType = TextureType.metal;
        		}
        		else if (text.equals("wood")) {
        			textureType = TextureType.wood;
        		}
        		else if (text.equals("sand")) {
        			textureType = TextureType.sand;
        		}
        		else if (text.equals("custom")) {
        			textureType = TextureType.custom;
        		}
    		}
    	}
    	
    	texture = sharedPreferences.getString("custom_image", "");
    	keepRatio = sharedPreferences.getBoolean("keep_image_ratio", false);
    	
		// Speed 0, 1 and 2 map to 30, 50 and 60; any other value keeps 50.
		switch (speed) {
			case 0:
				frameInterval = 30;
				break;
			
			case 1:
				frameInterval = 50;
				break;

			case 2:
				frameInterval = 60;
				break;
		}
		
		// Audio is applied on the calling thread rather than queued.
		if (this.renderer != null) {
			this.renderer.setAudioEnabled(audio);
			this.renderer.setVolume(volume);
		}
		
		queueEvent(new SettingsApplier(this, grid, ripples, textureType, texture, keepRatio, frameInterval));
	}
	
	@Override
	public final void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		
        // The event is queued rather than handled here, so it reaches the renderer through the
        // engine's event queue.
        queueEvent(new TouchEventTask(this, event));
	}
	
	@Override
	public final void onVisibilityChanged(boolean visible) {
        // The renderer sees the new visibility before the base class handles it.
        if (this.renderer != null) {
        	this.renderer.setVisible(visible);
        }
        
        super.onVisibilityChanged(visible);
	}

}
