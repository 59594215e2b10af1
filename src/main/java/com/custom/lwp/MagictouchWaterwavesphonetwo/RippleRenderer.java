package com.custom.lwp.MagictouchWaterwavesphonetwo;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.custom.corelib.AppUtils;
import com.custom.corelib.SoundPlayer;
import com.custom.lwp.MagictouchWaterwavesphoneone.R;
import com.custom.opengl.glwallpaperservice.GLEngine;
import com.custom.opengl.glwallpaperservice.Renderer;
import com.custom.opengl.util.FrameTimer;
import com.custom.opengl.util.TextureUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drives one WaterMesh on the GL side: turns touches into ripples, loads the water texture, and
 * switches the engine to rendering on request once nothing animates.
 */
public final class RippleRenderer implements Renderer {

	/**
	 * The number of vertices in the grid.
	 */
	public static int gridSize = 32;
	
	/**
	 * Frustum near z value.
	 */
	private static float nearPlane = 0.0f;
	
	/**
	 * Frustum far z value.
	 */
	private static float farPlane = 1000.0f;
	
	/**
	 * Callbacks to redraw frame.
	 */
	private GLEngine engine = null;
	
	/**
	 * Reference to the WaterMesh instance.
	 */
	private WallpaperRenderer mesh = null;
	
	/**
	 * Touch point coordinates.
	 */
	private int touchX = 0, touchY = 0;
	
	/**
	 * Current surface size.
	 */
	private int surfaceWidth = 0, surfaceHeight = 0;
	
	/**
	 * Whether frame should be redrawn after touch event.
	 */
	private boolean touchPending = false;
	
	/**
	 * Time of the last touch event.
	 */
	private long lastTouchTime = 0;
	
	/**
	 * Visibility state.
	 */
	private boolean visible = true;
	
	/**
	 * Audio player instance.
	 */
	private SoundPlayer soundPlayer = null;
	
	/**
	 * ID of the loaded sound.
	 */
	private int soundId = 0;
	
	/**
	 * Configured sound playback volume.
	 */
	private float volume = 0.0f;
	
	/**
	 * ID of the currently playing sound wave.
	 */
	private int streamId = 0;
	
	/**
	 * Scaled current sound wave level.
	 */
	private float scaledLevel = 0.0f;
	
	/**
	 * Handler to schedule audio playback.
	 */
	private Handler handler = null;
	
	/**
	 * Playback schedule request to process with the handler.
	 */
	private WaveRunnable audioTask = null;
	
	/**
	 * Requested custom image path.
	 */
	private String texturePath = "";
	
	/**
	 * Whether to use selected texture image at its exact size.
	 */
	private boolean useExactSize = false;
	
	/**
	 * Frame timer.
	 */
	private FrameTimer frameTimer = new FrameTimer();
	
	/**
	 * Application context.
	 */
	private Context context;
	
	/**
	 * The OpenGL texture names.
	 */
	private int[] textureIds;
	
	/**
	 * Requested texture type.
	 */
	private TextureType textureType;
	
	/**
	 * Texture invalidation flag.
	 */
	private boolean textureDirty;
	
	/**
	 * Whether a temporary placeholder image is used instead of a missing external image.
	 */
	private boolean loadingPlaceholder;
	
	/**
	 * Mesh and texture are created lazily in onDrawFrame. textureDirty starts true, so the first
	 * frame loads the rocks texture.
	 */
	public RippleRenderer(GLEngine engine, Context context) {
		this.engine = engine;
        this.context = context;
        
        this.mesh = null;
        this.textureIds = null;
        this.textureType = TextureType.rocks;
        this.textureDirty = true;
        this.loadingPlaceholder = false;
	}
	
    /**
     * Clears all audio state variables and stops the playback thread.
     */
    private void releaseAudio() {
    	// The task is stopped before the player it was built with is released.
    	if (this.audioTask != null) {
			this.audioTask.stopAll();
			this.audioTask = null;
    	}
    	if (this.soundPlayer != null) {
    		this.soundPlayer.release();
    		this.soundPlayer = null;
    	}
    	this.soundId = 0;
    	this.streamId = 0;
    }
    
    /**
     * Plays the water sound at the configured volume.
     */
    private void playSound() {
    	// Plays only while no stream id is held (streamId 0), and the id is kept until ACTION_UP
    	// hands it to audioTask. Example: ratio 0.8 at volume 0.5 plays at 0.4. A zero ratio or
    	// zero volume plays nothing.
    	if (this.soundPlayer != null && this.soundId != 0 && this.streamId == 0) {
    		float ratio = this.soundPlayer.getVolumeRatio();
    		
    		if (ratio != 0f && this.volume != 0f) {
    			this.scaledLevel = ratio * this.volume;
    			
    			this.streamId = this.soundPlayer.playSound(this.soundId, this.scaledLevel);
    		}
    	}
    }
	
    /**
     * The next onDrawFrame builds a fresh mesh with the current gridSize.
     */
    public final void resetMesh() {
    	this.mesh = null;
    }
    
	public final void setVolume(float volume) {
		this.volume = volume;
	}

	public final void setFrameTime(long frameTime) {
		frameTimer.setFrameTime(frameTime);
	}

	/**
	 * Touches are ignored while hidden and before the first onSurfaceChanged, which keeps
	 * WaterMesh from dividing by a zero surface size.
	 */
	public final void onTouch(MotionEvent event) {
    	if (this.visible && this.surfaceWidth != 0 && this.surfaceHeight != 0) {
    		// y is flipped because the projection puts the origin at the bottom left, while touch
    		// y grows downwards. Example: y 100 on a 1920 high surface becomes 1820.
    		int x = (int)event.getX(), y = this.surfaceHeight - (int)event.getY();

    		// Keep image coordinates inside the touch bounding box.
    		if (x < 0) {
    			x = 0;
    		}
    		if (x > this.surfaceWidth) {
    			x = this.surfaceWidth;
    		}

    		if (y < 0) {
    			y = 0;
    		}
    		if (y > this.surfaceHeight) {
    			y = this.surfaceHeight;
    		}

			boolean touch = false;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					playSound();
					
					touch = true;
					break;
					
				case MotionEvent.ACTION_UP:
					if (this.audioTask != null && this.streamId != 0) {
						this.audioTask.addWave(this.streamId, this.scaledLevel);
						this.streamId = 0;
						this.audioTask.run();
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					// Skip frames if finger moves in less than 100ms.
					long currentTime = SystemClock.elapsedRealtime();
					// A move makes a ripple only if more than 100 ms have passed since the last
					// one and the position has changed.
					if (currentTime - this.lastTouchTime > 100L && (this.touchX != x || this.touchY != y)) {
						this.lastTouchTime = currentTime;
						
						touch = true;
					}
					
					playSound();
					break;
			}

			// Handle a valid touch event.
			if (touch) {
				this.touchX = x; this.touchY = y;
				this.touchPending = true;

				this.engine.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY); // Request continuous rendering.
			}
    	}
    }
	
	public final void setTextureType(TextureType type) {
		if (this.textureType != type) {
			this.textureType = type;
	    	this.textureDirty = true;
		}
	}
	
	public final void setTexture(String path, boolean isExact) {
		// null is stored as empty, so the equals check below never sees null.
		String name = path == null ? "" : path;
		
		// Only a change of path or of the exact-size flag marks the texture for reload.
		if (!this.texturePath.equals(name) || this.useExactSize != isExact) {
			this.texturePath = name;
	        this.useExactSize = isExact;
	        
	    	this.textureDirty = true;
		}
	}
	
	@Override
	public final void onSurfaceCreated(GL10 gl) {
		gl.glFrontFace(GL10.GL_CW);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glDisable(GL10.GL_STENCIL_TEST);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		// A new surface may bring a new context, where the old texture names mean nothing.
		this.textureDirty = true;
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
    	// The mesh is dropped only on a real size change, so a repeated call keeps ripples in
    	// flight.
    	if (this.surfaceWidth != width || this.surfaceHeight != height) {
    		this.mesh = null;
    		
    		this.surfaceWidth = width;
    		this.surfaceHeight = height;
    	}
    	
    	gl.glViewport(0, 0, width, height);

    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	// One unit per pixel with the origin at the bottom left, matching the pixel vertex
    	// positions WaterMesh writes.
    	gl.glOrthof(0f, width, 0f, height, nearPlane, farPlane);
    	
		this.engine.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);    	
	}

	public final void setAudioEnabled(boolean enabled) {
		// Acts only when the requested state differs from whether a player exists, so repeated
		// preference callbacks do not reload the sound.
		if (enabled != (this.soundPlayer != null)) {
			if (enabled) {
				if (this.soundPlayer == null) {
					this.soundPlayer = new SoundPlayer();
					this.soundPlayer.initialize(this.context);
					this.soundId = this.soundPlayer.loadWaterSound();
				
					// Handler binds to the calling thread's Looper, so this must run on a thread
					// that has one.
					this.handler = new Handler();
					
					this.audioTask = new WaveRunnable(this, this.soundPlayer, this.handler);
				}
			}
			else {
				releaseAudio();
			}
		}
	}
	
	public final void release() {
    	this.mesh = null;

		releaseAudio();
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		this.frameTimer.beginFrame();
		
    	// Built here so the mesh always sees the current gridSize and surface size;
    	// WaterMesh.onSurfaceChanged must run only once per instance.
    	if (this.mesh == null) {
    		this.mesh = new WaterMesh(gridSize, gridSize);
    		this.mesh.onSurfaceChanged(gl, this.surfaceWidth, this.surfaceHeight);
    	}

    	if (this.touchPending) {
    		this.touchPending = false;
    		
    		// Adds a ripple centred on the latest touch point.
    		this.mesh.addRipple(this.touchX, this.touchY);
    	}

    	// Called before drawing because it ages the ripples and rewrites this frame's texture
    	// coordinates.
    	boolean isAnimating = this.mesh.isAnimating();

    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    	
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glLoadIdentity();

    	// While a placeholder is shown, rendering stays continuous so this check keeps polling
    	// storage; once storage is ready, the texture reloads.
    	boolean textureRebinded = this.loadingPlaceholder;
    	if (this.loadingPlaceholder && AppUtils.isExternalStorageReady()) {
    		this.textureDirty = true;
    	}
    	if (this.textureDirty) {
    		this.textureDirty = false;
    		
    		// The old texture name is deleted before a new one is generated, so reloads do not
    		// pile up names.
    		if (this.textureIds != null) {
    			gl.glDeleteTextures(this.textureIds.length, this.textureIds, 0);
    			this.textureIds = null;
    		}
    		    		
    		this.textureIds = new int[1];
    		gl.glGenTextures(this.textureIds.length, this.textureIds, 0);
    		
			Bitmap bitmap = null;
			this.loadingPlaceholder = false;
			
	    	// A type without a case keeps the rocks drawable.
	    	if (this.textureType != TextureType.custom) {
	    		int resourceId = R.drawable.rocks;
	    		
	    		switch (this.textureType) {
	    			case rocks:
	    				resourceId = R.drawable.rocks;
	    				break;
	    			case ice:
		    			resourceId = R.drawable.ice;
		    			break;
	    			case sky:
		    			resourceId = R.drawable.sky;
		    			break;
	    			case galaxy:
		    			resourceId = R.drawable.galaxy;
		    			break;
	    			case fire:
		    			resourceId = R.drawable.fire;
		    			break;
	    			case paper:
		    			resourceId = R.drawable.paper;
		    			break;
	    			case metal:
		    			resourceId = R.drawable.metal;
		    			break;
	    			case wood:
		    			resourceId = R.drawable.wood;
		    			break;
	    			case sand:
		    			resourceId = R.drawable.sand;
		    			break;	
	    		}
	    		
				bitmap = AppUtils.loadRawBitmap(this.context, resourceId);
	    	}
	    	else {
	            // Exact size decodes to the surface size; otherwise each side goes through
	            // TextureUtils.textureSize first.
	            if (this.useExactSize) {
	        		bitmap = AppUtils.decodeScaledBitmap(this.texturePath, this.surfaceWidth, this.surfaceHeight);
	            }
	            else {
	        		bitmap = AppUtils.decodeScaledBitmap(this.texturePath, TextureUtils.textureSize(this.surfaceWidth), TextureUtils.textureSize(this.surfaceHeight));
	            }

	            if (bitmap == null) {
	            	// Use the special loading bitmap for missing external files.
	            	if (!(AppUtils.isInExternalStorage(this.texturePath) && !AppUtils.isExternalStorageReady())) {
	            		// Any other failure, including files outside external storage, shows the
	            		// invalid image and is not retried.
	            		bitmap = AppUtils.loadRawBitmap(this.context, R.drawable.invalid);
	            	}
	            	else {
			    		bitmap = AppUtils.loadRawBitmap(this.context, R.drawable.loading);
			    		
			    		// Marks the image for reload once external storage becomes ready.
			    		this.loadingPlaceholder = true;
	            	}
	            }
	    	}
	    	
			// If no bitmap loaded, the new texture name stays empty but is still bound below.
			if (bitmap != null) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			
		        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		        // REPEAT is needed because the vertical coordinates run from 0 to -1 and ripples
		        // push coordinates past the edges.
		        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	
				// GL keeps its own copy after texImage2D, so the bitmap can be recycled at once.
				bitmap.recycle();
	    	}
	    	
	    	textureRebinded = true;
    	}
    	
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

    	// Keep animating if the texture has changed.
    	if (textureRebinded) isAnimating = true; 

        this.mesh.onDrawFrame(gl);
        
        // Rendering on request is set only when nothing animates; a touch, a surface change or
        // becoming visible sets continuous rendering again.
        if (!isAnimating) {
        	this.engine.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        
		this.frameTimer.endFrame();
	}
	
	public final void setVisible(boolean visible) {
		// Hiding only blocks touches; rendering stops at the next frame with nothing to animate.
		if (this.visible != visible) {
			this.visible = visible;

			if (this.visible) {
				this.engine.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
		}
	}

}
