/*
 * Shows a live camera preview under a frame overlay picked from a horizontal gallery, with buttons
 * that rotate, resize and fade the overlay, switch between cameras 0 and 1, and capture. A capture
 * first draws the capture layout into a bitmap and stores it in the shared Global object as Bm2.
 * It then asks the camera for a JPEG, which the picture callback decodes, scales, rotates and
 * stores as Bm1 before opening FullScreenViewActivity and restarting the preview. The camera field
 * is opened when the surface is created, swapped by switchCamera and released when the surface is
 * destroyed. The isClicked flag lets only one capture run at a time.
 */
package com.evbetor.camerabeauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Implementing SurfaceHolder.Callback lets the surface lifecycle drive the camera: it is opened in
 * surfaceCreated, its preview is restarted in surfaceChanged and it is released in
 * surfaceDestroyed.
 */
public class MainActivity2 extends Activity implements SurfaceHolder.Callback {

	static ViewFlipper viewFlipper;
	AdRequest adRequest_banner;
	InterstitialAd interstitial;
	LinearLayout add_view;
	Gallery gallery;
	ImageView imageView;
	int resourceID;
	/**
	 * Drawable ids of the overlay frames. The adapter and the selection listener both index this
	 * array by gallery position, so its length sets the number of gallery items.
	 */
	Integer[] Frame_id;
	/**
	 * Set when a capture starts and cleared in onPictureTaken and onResume; while it is true the
	 * capture button does nothing.
	 */
	Boolean isClicked = false;
	Camera camera;
	/**
	 * Degrees passed to every setDisplayOrientation call here; 90 turns the preview a quarter turn
	 * clockwise.
	 */
	int Rotation = 90;
	/**
	 * Only 0 and 1 are ever assigned. onPictureTaken uses this value to choose a 90 or 270 degree
	 * turn of the captured picture.
	 */
	int camId;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Camera.PictureCallback jpegCallback;
	public Bitmap bitmaptemp = null;
	Bitmap mBitmap;
	File file;

	// global variabledeclaration
	Global global;

	// buttons

	ImageButton rotate_left, rotate_right, zoom_in, zoom_out,
			brightness_reduse, brightness_increse, change_camera, capture_ibnt;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		// -------------------------------------
		// To make full screen
		// -------------------------------------
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// requestFeature must come before setContentView. The action bar is requested and then
		// hidden at once, so the layout fills the window.
		getActionBar().hide();
		// ------------------------------------------
		setContentView(R.layout.main_activity2);

		// AD Code
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		// Loading starts here so the ad has time to arrive before the first capture calls show().
		interstitial.setAdUnitId(getResources().getString(
				R.string.interestrial_id));

		// Create ad request.
		adRequest_banner = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest_banner);

		// -----------------------------------------

		Frame_id = new Integer[] { R.drawable.t001a, R.drawable.t002a,
				R.drawable.t003a, R.drawable.t004a, R.drawable.t005a,
				R.drawable.t006a, R.drawable.t007a, R.drawable.t008a,
				R.drawable.t009a, R.drawable.t010a, R.drawable.t011a,
				R.drawable.t012a, R.drawable.t013a, R.drawable.t014a,
				R.drawable.t015a, R.drawable.t016a, R.drawable.t017a,
				R.drawable.t018a, R.drawable.t020a, R.drawable.t021a,
				R.drawable.t022a, R.drawable.t023a, R.drawable.t024a,
				R.drawable.t025a, R.drawable.t026a, R.drawable.t027a,
				R.drawable.t029a, R.drawable.t031a, R.drawable.t032a,
				R.drawable.t035a, R.drawable.t036a, R.drawable.t037a,
				R.drawable.t038a, R.drawable.t038a, R.drawable.t040a,
				R.drawable.t041a, R.drawable.t042a, R.drawable.t043a,
				R.drawable.t045a, R.drawable.t046a, R.drawable.t048a,
				R.drawable.t049a, R.drawable.t050a, R.drawable.t051a,
				R.drawable.t052a, R.drawable.t053a, R.drawable.t054a,
				R.drawable.t055a, R.drawable.t056a, R.drawable.t059a,
				R.drawable.t060a };
		// Overlay view that the gallery fills with the selected frame and that the rotate, zoom
		// and opacity buttons change.
		imageView = (ImageView) findViewById(R.id.imageView);

		// Global variable

		global = (Global) getApplicationContext();

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// The camera is opened only through this callback, in surfaceCreated, so camera stays null
		// until the surface exists.
		surfaceHolder.addCallback(this);
		// Older API levels need push buffers for a camera preview surface; newer ones set this
		// type themselves.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Matches the no-argument Camera.open() in surfaceCreated, which opens the first
		// back-facing camera.
		camId = 0;

		gallery = (Gallery) findViewById(R.id.vf);

		// buttons

		rotate_left = (ImageButton) findViewById(R.id.rotate_left);
		rotate_right = (ImageButton) findViewById(R.id.rotate_right);
		zoom_in = (ImageButton) findViewById(R.id.zoom_in);
		zoom_out = (ImageButton) findViewById(R.id.zoom_out);
		brightness_reduse = (ImageButton) findViewById(R.id.brightness_reduse);
		brightness_increse = (ImageButton) findViewById(R.id.brightness_increse);
		change_camera = (ImageButton) findViewById(R.id.change_camera);
		capture_ibnt = (ImageButton) findViewById(R.id.capture_ibnt);

		gallery.setAdapter(new ImageAdapter(this));

		// ------------------------------------------
		// To rotate forground
		// ------------------------------------------

		rotate_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Java's % keeps the sign, so left turns run 0, -30, … -330 and the twelfth tap
				// gives -360 % 360, back to 0.
				imageView.setRotation((imageView.getRotation() - 30) % 360);
				// The angle is cast to int and kept in the shared application object, next to the
				// captured bitmaps.
				global.setRotation((int) imageView.getRotation());
			}
		});
		rotate_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: 330 + 30 = 360, and 360 % 360 wraps to 0.
				imageView.setRotation((imageView.getRotation() + 30) % 360);
				global.setRotation((int) imageView.getRotation());
			}
		});

		// ----------------------------------------------

		// -------------------------------------------
		// To Zoom forground
		// -------------------------------------------
		zoom_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// get the layout params of the ImageView
				ViewGroup.LayoutParams iv_params_b = imageView
						.getLayoutParams();

				// set their dimensions
				iv_params_b.height = imageView.getHeight() + 30;
				// The new size is built from the measured size rather than the old params, so each
				// tap adds 30 px to both sides. Example: 300x400 becomes 330x430. The aspect ratio
				// is not kept.
				iv_params_b.width = imageView.getWidth() + 30;

				// set the layout params to the ImageView
				imageView.setLayoutParams(iv_params_b);

			}
		});

		zoom_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A size of 0 or less would hide the overlay, or be read as match_parent or wrap_content.
				if (imageView.getWidth() <= 50 || imageView.getHeight() <= 50) return;
				ViewGroup.LayoutParams iv_params_b = imageView
						.getLayoutParams();

				// set their dimensions
				iv_params_b.height = imageView.getHeight() - 50;
				iv_params_b.width = imageView.getWidth() - 50;

				// set the layout params to the ImageView
				imageView.setLayoutParams(iv_params_b);
			}
		});

		// -----------------------------------------------------------
		// To reduce and increase opacity
		// -----------------------------------------------------------

		brightness_reduse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageView.getAlpha() > 0.0) {
				}
				// Lowers opacity by 0.2 per tap, for example from 1.0 to 0.8.
				imageView.setAlpha((float) (imageView.getAlpha() - 0.2));
				Log.i("alfa", "" + imageView.getAlpha());
			}
		});
		brightness_increse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At or below 0 the overlay is set back to 0.2 so it shows again. Otherwise it
				// rises by 0.2 while under 1, for example from 0.8 to 1.0.
				if (imageView.getAlpha() <= 0.0) {
					imageView.setAlpha((float) 0.2);

				} else if (imageView.getAlpha() < 1) {

					imageView.setAlpha((float) (imageView.getAlpha() + 0.2));
				}
				Log.i("alfa", "" + imageView.getAlpha());
			}
		});

		// -------------------------------------------------------------
		// Change Camera
		// -------------------------------------------------------------

		change_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switchCamera();
			}
		});

		// -------------------------------------------------------------
		// Capture Image
		// --------------------------------------------------------------

		capture_ibnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// isClicked blocks repeated taps until onPictureTaken clears it, so only one
				// capture runs at a time.
				// camera is null when it could not be opened, and then there is nothing to capture.
				if (!isClicked && camera != null) {
					// code for showing ad
					interstitial.show();

					// ------------------

					isClicked = true;
					// takePicture returns at once, and jpegCallback runs later on the main thread.
					// The overlay snapshot below is therefore stored as Bm2 before onPictureTaken
					// stores Bm1 and starts the next screen.
					camera.takePicture(null, null, jpegCallback);

					RelativeLayout captureLayout = (RelativeLayout) findViewById(R.id.capture_id_rl);
					// ARGB_8888 has an alpha channel, so transparent parts of the layout stay
					// transparent in the snapshot.
					mBitmap = Bitmap.createBitmap(captureLayout.getWidth(),
							captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
					// Because the target size equals the source size, the thumbnail keeps the full
					// dimensions.
					mBitmap = ThumbnailUtils.extractThumbnail(mBitmap,
							mBitmap.getWidth(), mBitmap.getHeight());
					Canvas b = new Canvas(mBitmap);
					// Draws the layout's current view tree, with each child's rotation, size and
					// alpha, onto the bitmap.
					captureLayout.draw(b);

					global.setBm2(mBitmap);

					Log.i("forground width", "" + mBitmap.getWidth());
					Log.i("forground height", "" + mBitmap.getHeight());

				}
			}
		});

		// -------------------------------------------
		// Picture callback
		// -------------------------------------------

		jpegCallback = new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {

				Log.i("inside jpegcallback", "" + data);
				
				// data holds the JPEG bytes from the camera; they are decoded at full sensor
				// resolution.
				bitmaptemp = BitmapFactory.decodeByteArray(data, 0,data.length);
				
				Log.i("bitmap created ", "" + bitmaptemp);
				// ---------------------------------------------------
				// To rotate bitmap
				// ---------------------------------------------------

				Matrix matrix = new Matrix();
				// The turn matches the camera in use: 90 for camId 0 and 270 for camId 1. Any
				// other id leaves the matrix unrotated.
				if (camId == 0) {
					matrix.postRotate(90);

				} else if (camId == 1) {
					matrix.postRotate(270);
				}

				// scale the bitmap, then rotate it
				Bitmap scaledbm = Bitmap.createScaledBitmap(bitmaptemp,
						1280, 960, true);

				// The scale to a fixed 1280x960 happens first, then the 90 or 270 degree turn. The
				// result is a 960x1280 bitmap whatever the sensor size, and the source aspect
				// ratio is not kept.
				Bitmap scaledbmx = Bitmap.createBitmap(scaledbm, 0, 0,
						scaledbm.getWidth(), scaledbm.getHeight(),
						matrix, true);

				global.setBm1(scaledbmx);

				Log.i("back width", "" + bitmaptemp.getWidth());
				Log.i("back height", "" + bitmaptemp.getHeight());
				Intent resultIntent = new Intent(MainActivity2.this,
						FullScreenViewActivity.class);
				// Cleared before the next screen starts so the capture button works again on
				// return.
				isClicked = false;
				startActivity(resultIntent);

				// The camera stops its preview after taking a picture, so the preview has to be
				// restarted here.
				refreshCamera();

			}
		};

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// The gallery position indexes Frame_id directly to pick the overlay frame.
				imageView.setImageResource(Frame_id[position]);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("requestcode", "" + requestCode);
		Log.i("resultcode", "" + resultCode);
		Log.i("data", "" + data);

	}

	/**
	 * FIT_CENTER scales the image to fit the view while keeping its aspect ratio.
	 */
	protected ImageView getNewImageView() {
		ImageView image = new ImageView(getApplicationContext());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return image;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			// If open throws, for example because the camera is in use, the method returns with
			// camera still null, and the capture button checks for that.
			camera = Camera.open();
			camera.setDisplayOrientation(Rotation);
		} catch (RuntimeException e) {
			System.err.println(e);
			return;
		}
		// The parameters are read, changed and then written back as a whole; a change to the copy
		// has no effect until setParameters.
		Camera.Parameters param = camera.getParameters();

		// set preview size based on your need.
		param.setPreviewSize(352, 288);

		try {
			camera.setParameters(param);
		} catch (RuntimeException e) {
			// A camera that does not list 352x288 refuses it and previews at its own size.
			System.err.println(e);
		}
		try {
			// The preview needs the holder attached before startPreview.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			System.err.println(e);
			return;
		}

	}

	/**
	 * Restarts the preview on the current surface after a capture, on resume and when the surface
	 * changes. If camera is null, both calls throw NullPointerException, the catches swallow it,
	 * and nothing else happens.
	 */
	public void refreshCamera() {
		if (surfaceHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		// stop preview before making changes
		try {
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		// start preview with new settings
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		camId = 0;
		refreshCamera();
		// Clears a capture flag left set when the screen was left mid-capture.
		isClicked = false;
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Restarting attaches the preview to the surface at its new size.
		refreshCamera();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released so it is free once the surface is gone. Setting camera to null
		// makes the capture button and later null checks see no camera until surfaceCreated opens
		// it again.
		if (null != camera) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Writes bmp as a PNG into a MenInDemo folder on external storage and returns the file name,
	 * such as "image" plus the current millis plus ".png". On failure it prints the stack trace
	 * and still returns the name.
	 */
	private String captureImage(Bitmap bmp) {

		String mImagename;
		Calendar cal = Calendar.getInstance();
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/MenInDemo/");
		// mkdirs returns false when the folder already exists, and that result is ignored.
		dir.mkdirs();
		mImagename = "image" + cal.getTimeInMillis() + ".png";
		file = new File(dir, mImagename);
		OutputStream output;
		try {
			output = new FileOutputStream(file);

			// Compress into png format
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mImagename;
	}

	/**
	 * Toggles camId between 0 and 1, releases the current camera, then opens, orients and starts
	 * the other one on the same holder. Open or preview errors are swallowed and leave camId
	 * already switched.
	 */
	public void switchCamera() {

		int cameraCount = Camera.getNumberOfCameras();
		if (cameraCount > 0) {

			if (camId == 0) {
				camId = 1;

				Toast.makeText(getApplicationContext(), "BACK TO FRONT", 1000).show();

				try {

					// A failed open below must not leave the released camera in the field.
					if (camera != null) {
						camera.release();
						camera = null;
					}
					// Camera.open(id) takes ids from 0 to getNumberOfCameras() - 1.
					camera = Camera.open(camId);
					camera.setDisplayOrientation(Rotation);
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (RuntimeException re) {

				} catch (IOException e) {

				}

			} else if (camId == 1) {
				camId = 0;
				Toast.makeText(getApplicationContext(), "FRONT TO BACK", 1000).show();
				try {
					// A failed open below must not leave the released camera in the field.
					if (camera != null) {
						camera.release();
						camera = null;
					}
					camera = Camera.open(camId);
					camera.setDisplayOrientation(Rotation);
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (RuntimeException re) {

				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Supplies one 200x200 thumbnail per entry of Frame_id to the gallery, using the theme's
	 * gallery item background.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context ctx;

		int imageBackground;

		public ImageAdapter(Context context) {

			ctx = context;

			// Reads the styleable from the enclosing activity's theme. recycle() must follow once
			// the value is read.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);

			imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);

			ta.recycle();

		}

		@Override
		public int getCount() {

			return Frame_id.length;

		}

		@Override
		public Object getItem(int position) {

			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is built on each call; convertView is not reused.
			ImageView iv = new ImageView(ctx);

			iv.setImageResource(Frame_id[position]);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			// The params must be Gallery.LayoutParams because the parent is a Gallery.
			iv.setLayoutParams(new Gallery.LayoutParams(200, 200));

			iv.setBackgroundResource(imageBackground);

			return iv;

		}
	}
	
	@Override
	public void onBackPressed() {
		// The ad library handles the back press first, then the activity closes as usual.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

}
