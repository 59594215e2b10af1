/*
 * Drives the settings activity under Robolectric and checks that its preferences reach a running
 * wallpaper engine, and that custom_image stores the ratio choice and then the picked image's
 * path. One test starts an engine with start(), changes a list, a toggle and a seek bar
 * preference, lets queued work run with run and reads the renderer's private fields through
 * WaterWallpaperTest.field. The other walks the mode dialog, the picker intent and the returned
 * activity result. open and click are shared by both tests.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

import static com.custom.lwp.MagictouchWaterwavesphonetwo.WallpaperLauncher.run;
import static com.custom.lwp.MagictouchWaterwavesphonetwo.WallpaperLauncher.start;
import static com.custom.lwp.MagictouchWaterwavesphonetwo.WaterWallpaperTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	static WallpaperSettings open() {
		// setup() takes the activity through create, start and resume, so its preference screen
		// exists before any findPreference call.
		return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	static void click(WallpaperSettings settings, String key) {
		// performClick goes through the preference's own onClick, as a tap would, so
		// ImagePickerPreference shows its mode dialog.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	@Test
	public void settingsScreenReachesTheWallpaper() throws Exception {
		// The engine exists before any setting changes, so the changes below reach a live
		// renderer.
		WaterWallpaperEngine engine = start();
		WallpaperSettings settings = open();
		for (String key : new String[] {"ripples_grid_size", "ripples_count", "ripples_speed", "texture_type", "audio_enabled", "audio_volume", "custom_image"}) {
			assertNotNull(key, settings.findPreference(key));
		}

		((ListPreference)settings.findPreference("ripples_grid_size")).setValue("16");
		click(settings, "audio_enabled");
		// The volume preference shows a seek bar inside an AlertDialog; progress 80 with OK is
		// expected to arrive as volume 0.8f below.
		click(settings, "audio_volume");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar)shadowOf(dialog).getView()).setProgress(80);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets 100 ms of queued work run before the renderer's fields are read.
		run(100);

		// gridSize is static on RippleRenderer, so the stored string "16" must have been parsed to
		// the int 16.
		assertEquals(16, RippleRenderer.gridSize);
		assertNotNull(field(engine.renderer, "soundPlayer"));
		assertEquals(0.8f, field(engine.renderer, "volume"));
	}

	@Test
	public void imagePicker() throws Exception {
		WallpaperSettings settings = open();
		ShadowActivity activity = shadowOf((Activity)settings);
		// The preference manager's store is the one persistString and pickImage write to.
		SharedPreferences preferences = settings.getPreferenceManager().getSharedPreferences();

		// Cancel starts nothing.
		click(settings, "custom_image");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(activity.getNextStartedActivityForResult());

		// Stretch, then keep the ratio: each stores its choice and opens the picker.
		click(settings, "custom_image");
		// Item 1 stretches and item 0 keeps the ratio; the opposite default in each getBoolean
		// proves the value was written, not defaulted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(preferences.getBoolean("keep_image_ratio", true));
		click(settings, "custom_image");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(preferences.getBoolean("keep_image_ratio", false));
		// peek leaves the intent queued; both picks sent the same intent, so either one serves.
		Intent pick = activity.peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// A cancelled pick changes nothing; a picked image's file path becomes custom_image.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		// The inserted row gives a content Uri to hand back as the picked image.
		Uri image = settings.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A cancelled result carries no data, so custom_image must stay absent.
		activity.receiveResult(pick, Activity.RESULT_CANCELED, null);
		run(0);
		assertFalse(preferences.contains("custom_image"));
		activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		run(0);
		// The expected path is read from the same DATA column setImage queries, so the test does
		// not fix a literal path.
		Cursor row = settings.getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		assertEquals(row.getString(0), preferences.getString("custom_image", ""));
	}

}
