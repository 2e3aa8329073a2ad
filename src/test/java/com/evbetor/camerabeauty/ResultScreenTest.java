/*
 * Opens each result screen after putting a known photo and overlay into Global, and checks the
 * composed image, saving, sharing, the case of a lost photo, and closing. openScreen fills Global
 * before building the screen, then open() runs the looper so posted work is done. AsyncTask work
 * runs on the calling thread, so a save or share finishes within the looper idle that follows a
 * tap. assertComposed holds the layout rule: the overlay is centred on the photo, with the photo
 * showing through its clear pixels.
 */
package com.evbetor.camerabeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/** The result screens of both flows, opened on a photo (bm1) and an overlay snapshot (bm2). */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {

	/**
	 * Each run is labelled with the result screen's class name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "FullScreenViewActivity" }, { "FullScreenViewActivity2" } });
	}

	private final String screen;
	private Activity activity;

	public ResultScreenTest(String screen) {
		this.screen = screen;
	}

	/** A red 40x60 photo under a 20x20 overlay that is green on its left half and clear on its right. */
	@Before
	public void openScreen() throws Exception {
		// Global is filled before the screen is built, so the screen finds photo and overlay when
		// it opens.
		Global global = (Global) RuntimeEnvironment.getApplication();
		Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Bitmap overlay = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 20; y++) {
				overlay.setPixel(x, y, Color.GREEN);
			}
		}
		global.setBm1(photo);
		global.setBm2(overlay);
		// Runnable::run executes each AsyncTask inline, so its result is ready when the looper
		// idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = open();
	}

	private Activity open() throws Exception {
		Activity opened = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + screen)
				.asSubclass(Activity.class)).setup().get();
		// Runs work posted while the screen opened, such as the composing.
		ShadowLooper.idleMainLooper();
		return opened;
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The overlay lies centred, at (10, 20): green left, photo through the clear right, photo around. */
	private static void assertComposed(Bitmap composed) {
		// Centred: x = (40 - 20) / 2 = 10 and y = (60 - 20) / 2 = 20. (12,30) lies in the green
		// half, (25,30) in the clear half, (12,18) above the overlay and (9,30) left of it. Exact
		// colours hold because nothing here is JPEG.
		assertEquals(40, composed.getWidth());
		assertEquals(60, composed.getHeight());
		assertEquals(Color.GREEN, composed.getPixel(12, 30));
		assertEquals(Color.RED, composed.getPixel(25, 30));
		assertEquals(Color.RED, composed.getPixel(12, 18));
		assertEquals(Color.RED, composed.getPixel(9, 30));
	}

	@Test
	public void composesOverlayOverPhotoThenShowsSave() {
		assertComposed(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
	}

	@Test
	public void saveWritesThePngAndHidesSave() {
		tap(R.id.btnSave);
		// The save goes to a Tatto folder on external storage; exactly one file named image,
		// digits and .png must appear, and it must decode to the same composition.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Tatto").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("image\\d+\\.png"));
		assertComposed(BitmapFactory.decodeFile(saved[0].getPath()));
		assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
		assertEquals("Image Saved...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheImageToAChooserAndCloses() {
		tap(R.id.btnShare);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", image.getScheme());
		assertEquals("media", image.getAuthority());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLostPhotoIsNeitherSharedNorReportedSaved() throws Exception {
		((Global) RuntimeEnvironment.getApplication()).setBm1(null);
		// Reopened so the screen is built with bm1 null; then share must start nothing and save
		// must report failure.
		activity = open();
		tap(R.id.btnShare);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(R.id.btnSave);
		assertEquals("Image not saved...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeAndBackCloseTheScreen() throws Exception {
		// Close finishes one instance, so a fresh one is opened for the back key.
		tap(R.id.btnClose);
		assertTrue(activity.isFinishing());
		activity = open();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
