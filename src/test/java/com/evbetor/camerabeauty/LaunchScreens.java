/*
 * Runs every launcher screen instead of checking one: start() finds each activity of this package
 * that answers the launcher intent, gives it the shadowed cameras and its preview surface, draws
 * its window into a PNG and prints its camera state and strip size. addCameras and createSurface
 * also set up each CameraScreenTest, so a change to them changes both. Each screen is assumed to
 * declare a camera field and a strip with id vf.
 */
package com.evbetor.camerabeauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: Robolectric is the phone. Opens every launcher screen that the manifest
 * declares, gives it a back and a front camera and its preview surface, saves a screenshot to
 * target/screens/<Activity>.png and prints what it started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreens {

	/** A phone's back and front camera. */
	static void addCameras() {
		// The facing values double as camera ids, back 0 and front 1, the ids the tests expect
		// from getLastOpenedCameraId.
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
	}

	/** Robolectric's holder only records its callbacks: tell them the screen's preview surface exists. */
	static SurfaceView createSurface(Activity activity) {
		SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
		// Only callbacks registered by now are called, so it must run after the screen has been
		// set up.
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surfaceView.getHolder());
		}
		return surfaceView;
	}

	@Test
	public void start() throws Exception {
		addCameras();
		Global app = (Global) RuntimeEnvironment.getApplication();
		// setPackage keeps the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		File screens = new File("target/screens");
		// mkdirs just returns false when the folder already exists, so repeated runs overwrite the
		// screenshots.
		screens.mkdirs();
		for (ResolveInfo launcher : app.getPackageManager().queryIntentActivities(main, 0)) {
			Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			// The screen is started with the launcher's action and category, as a real launch
			// would.
			Activity activity = Robolectric.buildActivity(screen, new Intent(main).setClass(app, screen)).setup().get();
			SurfaceView surfaceView = createSurface(activity);
			// Posted work from the surface callbacks runs before the window is drawn.
			ShadowLooper.idleMainLooper();

			View decor = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			File file = new File(screens, screen.getSimpleName() + ".png");
			try (OutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

			// getDeclaredField needs a camera field on the screen class itself; without one the
			// run stops with an exception.
			Camera camera = (Camera) screen.getDeclaredField("camera").get(activity);
			ShadowCamera shadowCamera = shadowOf(camera);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// "previewing" is printed only if the preview runs on this screen's own holder.
			System.out.println("Started " + screen.getSimpleName() + " (" + launcher.loadLabel(app.getPackageManager())
					+ "): camera " + ShadowCamera.getLastOpenedCameraId()
					+ (shadowCamera.isPreviewing() && shadowCamera.getPreviewDisplay() == surfaceView.getHolder() ? " previewing " : " not previewing ")
					+ size.width + "x" + size.height + " turned " + shadowCamera.getDisplayOrientation() + ", "
					+ ((Gallery) activity.findViewById(R.id.vf)).getCount() + " frames in the strip; screenshot " + file);
		}
	}
}
