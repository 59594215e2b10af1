/*
 * Runs a wallpaper engine under Robolectric and checks its behaviour through the private fields of
 * its renderer, mesh, frame timer and audio task, read by reflection with field. TextureShadow
 * replaces GLUtils.texImage2D, so every texture upload records the bitmap's size and centre
 * colour, and that colour tells which texture was chosen. clearTexture resets the record before
 * each test and fullEdition clears liteMode after it. Settings are written through settings(),
 * redraw forces a fresh frame after a change, and drawing reports whether the main looper still
 * has a scheduled task, which is how the tests tell that animation has stopped.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

import static com.custom.lwp.MagictouchWaterwavesphonetwo.WallpaperLauncher.run;
import static com.custom.lwp.MagictouchWaterwavesphonetwo.WallpaperLauncher.start;
import static com.custom.lwp.MagictouchWaterwavesphonetwo.WallpaperLauncher.tap;
import static com.custom.lwp.MagictouchWaterwavesphonetwo.WallpaperLauncher.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import com.custom.lwp.MagictouchWaterwavesphoneone.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WaterWallpaperTest.TextureShadow.class)
public class WaterWallpaperTest {

	/**
	 * Keeps the size and centre colour of the last bitmap handed to GL.
	 */
	@Implements(GLUtils.class)
	public static class TextureShadow {
		/**
		 * Static, because Robolectric calls shadow methods statically; each upload overwrites
		 * them, so they describe only the last texture.
		 */
		static int width, height, colour;

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// Test images are filled with one colour, so the centre pixel gives the whole
			// texture's colour.
			colour = bitmap.getPixel(width / 2, height / 2);
		}
	}

	static Object field(Object target, String name) throws Exception {
		// Walks up from the runtime class to find fields declared in a superclass; a name found in
		// no class ends the walk with a NullPointerException once getSuperclass returns null.
		for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// The value comes back boxed, hence casts such as (int) and comparisons with Float
				// or Long values in the tests.
				return field.get(target);
			}
			catch (NoSuchFieldException e) {
				// Declared higher up.
			}
		}
	}

	static SharedPreferences.Editor settings() {
		// Mode 0 is MODE_PRIVATE; callers must commit() for the engine to see the change.
		return RuntimeEnvironment.getApplication().getSharedPreferences(IvickyWallpaperService.SHARED_PREFS_NAME, 0).edit();
	}

	static List<?> ripples(WaterWallpaperEngine engine) throws Exception {
		return (List<?>)field(field(engine.renderer, "mesh"), "ripples");
	}

	static boolean drawing() {
		// Robolectric reports a zero time when nothing is scheduled, so a non-zero time means a
		// frame is still pending.
		return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
	}

	static float[] texCoords(WaterWallpaperEngine engine) throws Exception {
		// duplicate() gives an independent position, so reading from 0 leaves the mesh's own
		// buffer untouched.
		FloatBuffer buffer = ((FloatBuffer)field(field(engine.renderer, "mesh"), "texCoordBuffer")).duplicate();
		float[] coords = new float[buffer.capacity()];
		buffer.position(0);
		buffer.get(coords);
		return coords;
	}

	/**
	 * Hides and shows the wallpaper, as closing its settings screen does, so the change is drawn.
	 */
	static void redraw(WaterWallpaperEngine engine) {
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// 200 ms lets the frames requested on showing run.
		run(200);
	}

	static String image(File folder, int colour) throws Exception {
		File file = new File(folder, "image.png");
		// A 300 by 200 image, so kept and stretched modes give different texture sizes.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Before
	public void clearTexture() {
		// A width of 0 marks that no upload has happened yet in this test.
		TextureShadow.width = 0;
		TextureShadow.colour = 0;
	}

	@After
	public void fullEdition() {
		// liteMode is static and would otherwise carry into later tests.
		IvickyWallpaperService.liteMode = false;
	}

	@Test
	public void startsAndDrawsTheWaterTexture() throws Exception {
		WaterWallpaperEngine engine = start();

		assertEquals(32, (int)field(field(engine.renderer, "mesh"), "gridWidth"));
		// 128, 128, 128 is the colour bundledTextures gives for rocks, the texture shown with no
		// texture_type stored.
		assertEquals(Color.rgb(128, 128, 128), TextureShadow.colour);
		// With nothing to animate, drawing stops.
		assertFalse(drawing());

		// A new surface comes with a new GL context, so the texture is loaded again.
		TextureShadow.colour = 0;
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		run(100);
		assertEquals(Color.rgb(128, 128, 128), TextureShadow.colour);
	}

	@Test
	public void touchMakesRipplesThatSpreadAndDieOut() throws Exception {
		WaterWallpaperEngine engine = start();
		// Texture coordinates with no ripple, the baseline a dead or faded ripple must return to
		// exactly.
		float[] still = texCoords(engine);

		tap(engine, 540, 960);
		run(800);
		assertEquals(1, ripples(engine).size());
		assertFalse(Arrays.equals(still, texCoords(engine)));

		// 30 s is long enough for the ripple to die, and the coordinates then match the baseline
		// with zero tolerance.
		run(30000);
		assertEquals(0, ripples(engine).size());
		assertArrayEquals(still, texCoords(engine), 0f);
		assertFalse(drawing());
	}

	@Test
	public void touchRules() throws Exception {
		// List preferences store their values as strings, so the count is "2", not 2.
		settings().putString("ripples_count", "2").commit();
		WaterWallpaperEngine engine = start();

		// A move within 100 ms of the last ripple makes none.
		touch(engine, MotionEvent.ACTION_MOVE, 200, 200);
		touch(engine, MotionEvent.ACTION_MOVE, 300, 300);
		// Only the first move made a ripple.
		run(200);
		assertEquals(1, ripples(engine).size());

		// Beyond ripples_count the oldest ripple goes.
		touch(engine, MotionEvent.ACTION_MOVE, 400, 400);
		run(200);
		touch(engine, MotionEvent.ACTION_MOVE, 1000, 1800);
		// get(0) is now the ripple from (400, 400), the one from (200, 200) having gone; on the
		// 1080 px wide surface it falls in grid column 11.
		run(100);
		assertEquals(2, ripples(engine).size());
		assertEquals(11, ((Ripple)ripples(engine).get(0)).centerX);
		// Touch y grows downwards, grid y upwards.
		assertEquals(1, ((Ripple)ripples(engine).get(1)).centerY);
	}

	@Test
	public void fadedRippleStaysStill() throws Exception {
		WaterWallpaperEngine engine = start();
		float[] still = texCoords(engine);

		// A corner ripple lives to age 3736; from age 2048 on its scale is 0.
		tap(engine, 0, 1920);
		// Waits until the ripple's age passes 2048, when its scale is 0, without waiting for it to
		// die at 3736.
		while (((Ripple)ripples(engine).get(0)).age <= 2100) {
			run(100);
		}
		assertArrayEquals(still, texCoords(engine), 0f);
	}

	@Test
	public void settingsReachTheWallpaper() throws Exception {
		WaterWallpaperEngine engine = start();

		settings().putString("ripples_grid_size", "16").putString("ripples_count", "4").putString("ripples_speed", "0").commit();
		run(100);
		touch(engine, MotionEvent.ACTION_DOWN, 540, 960);
		run(100);

		assertEquals(16, (int)field(field(engine.renderer, "mesh"), "gridWidth"));
		assertEquals(4, WaterMesh.maxRipples);
		// Speed "0" gives 30 ms per frame.
		assertEquals(30L, field(field(engine.renderer, "frameTimer"), "frameTime"));

		// Speeds other than 0, 1 and 2 keep 50 ms.
		settings().putString("ripples_speed", "7").commit();
		run(100);
		assertEquals(50L, field(field(engine.renderer, "frameTimer"), "frameTime"));
	}

	@Test
	public void liteModeKeepsTheDefaults() throws Exception {
		// Set before start, so the engine is created in lite mode and the stored grid size, count,
		// sound and fire texture are all ignored.
		IvickyWallpaperService.liteMode = true;
		settings().putString("ripples_grid_size", "16").putString("ripples_count", "4").putBoolean("audio_enabled", true).putString("texture_type", "fire").commit();
		WaterWallpaperEngine engine = start();

		assertEquals(32, RippleRenderer.gridSize);
		assertEquals(16, WaterMesh.maxRipples);
		assertNull(field(engine.renderer, "soundPlayer"));
		assertEquals(Color.rgb(128, 128, 128), TextureShadow.colour);

		// Unlike fire, ice is applied in lite mode.
		settings().putString("texture_type", "ice").commit();
		redraw(engine);
		assertEquals(Color.rgb(160, 224, 255), TextureShadow.colour);
	}

	@Test
	public void bundledTextures() throws Exception {
		WaterWallpaperEngine engine = start();
		String[] names = {"rocks", "ice", "sky", "galaxy", "fire", "paper", "metal", "wood", "sand"};
		int[] colours = {0x808080, 0xa0e0ff, 0x3080ff, 0x8040c0, 0xff4000, 0xf0f0e0, 0xa0a8b0, 0x8b5a2b, 0xe0c080};

		// Going backwards makes sand the first texture checked, so the first check cannot pass on
		// the rocks texture already loaded at start.
		for (int i = names.length - 1; i >= 0; i--) {
			settings().putString("texture_type", names[i]).commit();
			redraw(engine);
			// getPixel returns ARGB, so the expected RGB gets an opaque alpha.
			assertEquals(names[i], 0xff000000 | colours[i], TextureShadow.colour);
		}
	}

	@Test
	public void customImageTexture() throws Exception {
		// The image lies in the app's files folder, outside external storage.
		String path = image(RuntimeEnvironment.getApplication().getFilesDir(), Color.RED);
		settings().putString("texture_type", "custom").putString("custom_image", path).putBoolean("keep_image_ratio", true).commit();
		WaterWallpaperEngine engine = start();

		// Kept ratio: the image's centre at the surface size.
		assertEquals(1080, TextureShadow.width);
		assertEquals(1920, TextureShadow.height);
		assertEquals(Color.RED, TextureShadow.colour);

		// Stretched: a power of two on each side.
		settings().putBoolean("keep_image_ratio", false).commit();
		redraw(engine);
		assertEquals(2048, TextureShadow.width);
		assertEquals(2048, TextureShadow.height);
	}

	@Test
	public void missingCustomImage() throws Exception {
		// Created so that a path inside it is under external storage.
		File external = Environment.getExternalStorageDirectory();
		external.mkdirs();
		settings().putString("texture_type", "custom").putString("custom_image", "/nowhere/image.png").commit();
		WaterWallpaperEngine engine = start();

		// Outside external storage: the invalid image, not retried.
		assertEquals(Color.rgb(255, 0, 255), TextureShadow.colour);
		assertFalse(drawing());

		// In external storage that is not ready: the loading image until it is.
		settings().putString("custom_image", new File(external, "image.png").getPath()).commit();
		redraw(engine);
		// Yellow marks the loading image, and the scheduled frame keeps retrying.
		assertEquals(Color.rgb(255, 255, 0), TextureShadow.colour);
		assertTrue(drawing());

		image(external, Color.BLUE);
		// Once the file exists and storage is mounted, the next retry within 200 ms loads the blue
		// image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		run(200);
		assertEquals(Color.BLUE, TextureShadow.colour);
	}

	@Test
	public void touchPlaysTheWaterSoundAndFadesIt() throws Exception {
		settings().putBoolean("audio_enabled", true).putInt("audio_volume", 100).commit();
		WaterWallpaperEngine engine = start();
		ShadowSoundPool pool = shadowOf((SoundPool)field(field(engine.renderer, "soundPlayer"), "soundPool"));
		AudioManager audio = (AudioManager)RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The stream is set to half its maximum; the expected left volume is read back from
		// getVolumeRatio rather than fixed.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);

		touch(engine, MotionEvent.ACTION_DOWN, 540, 960);
		run(100);
		List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.water);
		assertEquals(1, played.size());
		// A loop of -1 repeats the sound until it is stopped.
		assertEquals(-1, played.get(0).loop);
		assertEquals(((com.custom.corelib.SoundPlayer)field(engine.renderer, "soundPlayer")).getVolumeRatio(), played.get(0).leftVolume, 0f);

		touch(engine, MotionEvent.ACTION_UP, 540, 960);
		run(100);
		// After the touch ends one wave is still fading; 1000 ms later the fade is done and the
		// map is empty.
		assertEquals(1, ((Map<?, ?>)field(field(engine.renderer, "audioTask"), "waves")).size());
		run(1000);
		assertTrue(((Map<?, ?>)field(field(engine.renderer, "audioTask"), "waves")).isEmpty());

		// A zero volume or a muted stream plays nothing; turning the sound off releases the player.
		settings().putInt("audio_volume", 0).commit();
		touch(engine, MotionEvent.ACTION_DOWN, 540, 960);
		run(100);
		settings().putInt("audio_volume", 100).commit();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		touch(engine, MotionEvent.ACTION_DOWN, 540, 960);
		run(100);
		// The count is still 1, so neither the zero-volume touch nor the muted touch played.
		assertEquals(1, pool.getResourcePlaybacks(R.raw.water).size());
		settings().putBoolean("audio_enabled", false).commit();
		// No run comes between the commit and this check, so the player is released during the
		// commit's listener call.
		assertNull(field(engine.renderer, "soundPlayer"));
	}

	@Test
	public void hiddenWallpaperIgnoresTouchesAndEnds() throws Exception {
		WaterWallpaperEngine engine = start();

		engine.onVisibilityChanged(false);
		touch(engine, MotionEvent.ACTION_DOWN, 540, 960);
		run(100);
		// While hidden, the touch scheduled no frame.
		assertFalse(drawing());
		engine.onVisibilityChanged(true);
		run(100);
		// The touch made while hidden left no ripple behind.
		assertEquals(0, ripples(engine).size());

		engine.onDestroy();
		// onDestroy drops the renderer.
		assertNull(engine.renderer);
		// A setting changed after the end is skipped.
		settings().putString("ripples_grid_size", "16").commit();
		run(100);
		// The grid size stays at 32, so the listener no longer acts after the engine ended.
		assertEquals(32, RippleRenderer.gridSize);
		assertFalse(drawing());
	}

}
