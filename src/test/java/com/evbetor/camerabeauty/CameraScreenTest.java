/*
 * Drives each camera screen under Robolectric with a shadowed camera, and checks the preview
 * setup, the frame strip, overlay turning, zoom and fading, camera switching and capture. The
 * parameterised runner runs every test once per row of flows(), which names the camera screen, the
 * result screen it must start and the suffix of its frame drawables. Before each test, openScreen
 * resets the shadow's static state, registers a back and a front camera, builds the screen by
 * class name and fires its surface callbacks so the preview can start. The shadow holds the jpeg
 * callback, so a capture test can check the overlay snapshot in Global first, then hand over a
 * photo and check the turned photo and the result screen that was started.
 */
package com.evbetor.camerabeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;

/** The camera screens of both flows, as the launcher opens them, with a back and a front camera. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraScreenTest.HeldPictureCamera.class)
public class CameraScreenTest {

	/**
	 * A camera whose takePicture holds the jpeg callback until the test hands it a photo. While busy,
	 * another app holds every camera; with listedSizesOnly, it refuses a preview size it does not list.
	 */
	@Implements(Camera.class)
	public static class HeldPictureCamera extends ShadowCamera {
		/**
		 * Jpeg callback of the latest takePicture; a test calls it to deliver the photo. It is
		 * static because the tests read it without going through the camera's shadow.
		 */
		static Camera.PictureCallback pending;
		/**
		 * Number of takePicture calls since openScreen; a tap that must not capture leaves it
		 * unchanged.
		 */
		static int taken;
		/**
		 * busy makes every open throw; listedSizesOnly makes setParameters refuse an unlisted
		 * preview size. Both start false.
		 */
		static boolean busy, listedSizesOnly;

		@Implementation
		protected static Camera open() {
			// The no-argument open goes through open(int), so busy covers it too.
			return open(0);
		}

		@Implementation
		protected static Camera open(int cameraId) {
			if (busy) {
				// A RuntimeException, the type Camera.open throws when it cannot reach the camera.
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			// Only the preview size is checked, against the shadow's supported list; with the flag
			// off, every size passes.
			if (listedSizesOnly && !parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Shutter and raw callbacks are never called, and nothing is delivered here, so the
			// capture stays open until the test calls pending.
			pending = jpeg;
			taken++;
		}
	}

	/**
	 * Each run is labelled with the camera screen's class name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> flows() {
		// Row: camera screen, result screen, and frame suffix; frameColour builds names such as
		// t006a or t006ab from it.
		return Arrays.asList(new Object[][] { { "MainActivity2", "FullScreenViewActivity", "a" },
				{ "MainActivity3", "FullScreenViewActivity2", "ab" } });
	}

	private final String screen, resultScreen, frameSuffix;
	private Activity activity;
	private Global global;
	private ImageView overlay;

	public CameraScreenTest(String screen, String resultScreen, String frameSuffix) {
		this.screen = screen;
		this.resultScreen = resultScreen;
		this.frameSuffix = frameSuffix;
	}

	@Before
	public void openScreen() throws Exception {
		// Static shadow state would otherwise carry over from the previous test, so it is reset
		// before the screen is built.
		LaunchScreens.addCameras();
		HeldPictureCamera.pending = null;
		HeldPictureCamera.taken = 0;
		HeldPictureCamera.busy = HeldPictureCamera.listedSizesOnly = false;
		// The screens leave the photo, snapshot and angle on the Global application, where the
		// tests read them.
		global = (Global) RuntimeEnvironment.getApplication();
		// The class is found from this test's package plus the simple name; setup takes the screen
		// through create, start and resume.
		activity = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + screen)
				.asSubclass(Activity.class)).setup().get();
		// The surface callbacks must fire before settle, so that work they post runs before the
		// test starts.
		LaunchScreens.createSurface(activity);
		settle();
		overlay = activity.findViewById(R.id.imageView);
	}

	private static void settle() {
		// Advances the paused main looper by 100 ms, running delayed posts that fall due within
		// it.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private Object field(String name) throws Exception {
		// Reads a field declared on the screen class itself without overriding access, so the
		// field must not be private.
		return activity.getClass().getDeclaredField(name).get(activity);
	}

	private void tap(int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
		// One settle after all the clicks; each click runs its listener at once.
		settle();
	}

	private static int centre(Bitmap bitmap) {
		// Comparing one centre pixel is enough to tell which frame an image shows.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int frameColour(int position) {
		// Name is "t", a three-digit position and the suffix: position 6 with suffix "ab" gives
		// t006ab.
		int id = activity.getResources().getIdentifier(String.format("t%03d%s", position, frameSuffix), "drawable",
				activity.getPackageName());
		return centre(BitmapFactory.decodeResource(activity.getResources(), id));
	}

	@Test
	public void startsPreviewUnderTheFrameStrip() throws Exception {
		Camera camera = (Camera) field("camera");
		// The preview must run on this screen's own holder, turned 90, at 352x288, with 51 frames
		// in the strip and some of them drawn.
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder(), shadowOf(camera).getPreviewDisplay());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(352, size.width);
		assertEquals(288, size.height);
		Gallery strip = activity.findViewById(R.id.vf);
		assertEquals(51, strip.getCount());
		assertTrue(strip.getChildCount() > 0);
	}

	@Test
	public void pickingAFrameShowsItInTheOverlay() {
		((Gallery) activity.findViewById(R.id.vf)).setSelection(5);
		settle();
		// Strip index 5 shows frame 6: indices count from 0, frame numbers from 1.
		assertEquals(frameColour(6), centre(((BitmapDrawable) overlay.getDrawable()).getBitmap()));
	}

	@Test
	public void turnsTheOverlayAndStoresTheAngle() {
		// Steps of 30 degrees: two right taps give 60, three left give -30, eleven more left reach
		// -360, which must read back as 0.
		tap(R.id.rotate_right, 2);
		assertEquals(60f, overlay.getRotation(), 0f);
		assertEquals(60, global.rotation);
		tap(R.id.rotate_left, 3);
		assertEquals(-30f, overlay.getRotation(), 0f);
		assertEquals(-30, global.rotation);
		tap(R.id.rotate_left, 11);
		assertEquals(0f, overlay.getRotation(), 0f);
	}

	@Test
	public void zoomGrowsBy30AndShrinksBy50() {
		// Zoom in adds 30 to both sides and zoom out takes 50, so one of each leaves 30 - 50 =
		// -20.
		int width = overlay.getWidth(), height = overlay.getHeight();
		tap(R.id.zoom_in, 1);
		assertEquals(width + 30, overlay.getWidth());
		assertEquals(height + 30, overlay.getHeight());
		tap(R.id.zoom_out, 1);
		assertEquals(width - 20, overlay.getWidth());
		assertEquals(height - 20, overlay.getHeight());
	}

	@Test
	public void fadesBySteps() {
		// Alpha starts at 1 and steps by 0.2; six steps down from 1 reach about -0.2, and a step
		// up from there restarts at 0.2.
		tap(R.id.brightness_increse, 1);
		assertEquals("no step above 1", 1f, overlay.getAlpha(), 0.001f);
		tap(R.id.brightness_reduse, 1);
		assertEquals(0.8f, overlay.getAlpha(), 0.001f);
		tap(R.id.brightness_increse, 1);
		assertEquals(1f, overlay.getAlpha(), 0.001f);
		tap(R.id.brightness_reduse, 6);
		assertTrue(overlay.getAlpha() <= 0f);
		tap(R.id.brightness_increse, 1);
		assertEquals("restarts at 0.2 from 0 or below", 0.2f, overlay.getAlpha(), 0.001f);
	}

	@Test
	public void switchesBetweenBackAndFrontCamera() throws Exception {
		Camera back = (Camera) field("camera");
		// Each switch toasts its direction, releases the old camera and opens the other id, 0 back
		// and 1 front, with preview running.
		tap(R.id.change_camera, 1);
		assertEquals("BACK TO FRONT", ShadowToast.getTextOfLatestToast());
		assertEquals(1, field("camId"));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(shadowOf((Camera) field("camera")).isPreviewing());
		tap(R.id.change_camera, 1);
		assertEquals("FRONT TO BACK", ShadowToast.getTextOfLatestToast());
		assertEquals(0, field("camId"));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf((Camera) field("camera")).isPreviewing());
	}

	@Test
	public void switchingWithNoCameraDoesNothing() throws Exception {
		// Clears the cameras registered in openScreen, so a switch finds none and must leave
		// camId, camera and preview as they were.
		ShadowCamera.clearCameraInfo();
		Camera camera = (Camera) field("camera");
		tap(R.id.change_camera, 1);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, field("camId"));
		assertSame(camera, field("camera"));
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** The screen goes away and comes back: its preview surface is destroyed and created again. */
	private void recreateSurface() {
		((SurfaceHolder.Callback) activity).surfaceDestroyed(((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder());
		// Destroyed before created, as when the screen leaves and comes back.
		LaunchScreens.createSurface(activity);
	}

	@Test
	public void previewStartsOnACameraThatDoesNotList352x288() throws Exception {
		// With the check on, preview must start even if the size the screen asks for is refused.
		HeldPictureCamera.listedSizesOnly = true;
		recreateSurface();
		assertTrue(shadowOf((Camera) field("camera")).isPreviewing());
	}

	@Test
	public void aCameraHeldByAnotherAppIsNeitherKeptReleasedNorUsed() throws Exception {
		// The switch releases the back camera and the open fails; afterwards the field must be
		// null, and a capture tap must not reach takePicture.
		HeldPictureCamera.busy = true;
		tap(R.id.change_camera, 1);
		assertNull("the released back camera is not kept", field("camera"));
		recreateSurface();
		tap(R.id.capture_ibnt, 1);
		assertEquals(0, HeldPictureCamera.taken);
		HeldPictureCamera.busy = false;
		tap(R.id.change_camera, 1);
		assertTrue("switching again opens a camera", shadowOf((Camera) field("camera")).isPreviewing());
	}

	/** A landscape photo, red on its left half and blue on its right. */
	private static byte[] photo() {
		// 640x480, with columns 0 to 319 red and the rest blue.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 480; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG is lossy, so colours are checked by isRed's thresholds, not exact values.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		return jpeg.toByteArray();
	}

	private static boolean isRed(int colour) {
		// Wide margins absorb JPEG error while still telling red from blue.
		return Color.red(colour) > 200 && Color.blue(colour) < 60;
	}

	@Test
	public void captureKeepsPhotoAndOverlayAndOpensTheResult() throws Exception {
		// Both taps land before the jpeg callback returns, so the second must be ignored.
		tap(R.id.capture_ibnt, 2);
		assertEquals("a second tap during a capture is ignored", 1, HeldPictureCamera.taken);
		View frameArea = activity.findViewById(R.id.capture_id_rl);
		// The snapshot has the frame area's size and shows frame 1, the strip's first entry.
		Bitmap snapshot = global.getBm2();
		assertEquals(frameArea.getWidth(), snapshot.getWidth());
		assertEquals(frameArea.getHeight(), snapshot.getHeight());
		assertEquals(frameColour(1), centre(snapshot));

		HeldPictureCamera.pending.onPictureTaken(photo(), (Camera) field("camera"));
		Bitmap back = global.getBm1();
		// Turned upright, 640x480 becomes 480x640, and doubled it gives 960x1280.
		assertEquals(960, back.getWidth());
		assertEquals(1280, back.getHeight());
		assertTrue("back camera turns 90: the left half comes on top", isRed(back.getPixel(480, 100)));
		assertTrue(!isRed(back.getPixel(480, 1180)));
		// The result screen is started by class name within this package.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getPackageName() + "." + resultScreen, started.getComponent().getClassName());

		// Switch to the front camera, then capture again; taken becomes 2, and 270 puts the left
		// half at the bottom.
		tap(R.id.change_camera, 1);
		tap(R.id.capture_ibnt, 1);
		assertEquals(2, HeldPictureCamera.taken);
		HeldPictureCamera.pending.onPictureTaken(photo(), (Camera) field("camera"));
		Bitmap front = global.getBm1();
		assertEquals(960, front.getWidth());
		assertTrue("front camera turns 270: the left half comes at the bottom", isRed(front.getPixel(480, 1180)));
		assertTrue(!isRed(front.getPixel(480, 100)));
	}

	@Test
	public void backKeyClosesTheScreen() {
		// A full back press, down then up, must finish the screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
