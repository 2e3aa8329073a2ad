/*
 * Shows a live camera preview under a chosen frame overlay and, on capture, hands two bitmaps to
 * the next screen through the shared Global application object. The camera is opened in
 * surfaceCreated, restarted by refreshCamera from surfaceChanged, onResume and after each picture,
 * and released in surfaceDestroyed, while switchCamera swaps it between ids 0 and 1 through camId.
 * A Gallery fed by ImageAdapter picks an entry of Frame_id for imageView, and the buttons rotate,
 * resize or fade that overlay. The capture button draws the on-screen layout into one bitmap at
 * once, and jpegCallback later scales and rotates the camera JPEG, then opens
 * FullScreenViewActivity2.
 */
package com.evbetor.camerabeauty;

import android.annotation.SuppressLint;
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

@SuppressLint("NewApi")
public class MainActivity3 extends Activity implements SurfaceHolder.Callback {
	ImageView imageView;
	Camera camera;
	ImageButton rotate_left,rotate_right,zoom_in,zoom_out,brightness_reduse,brightness_increse,capture_ibnt,change_camera;
	Gallery gallery;
	Bitmap mBitmap;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder ;
	Camera.PictureCallback jpegCallback;
	static ViewFlipper viewFlipper;
	int resourceID;
	Global global;
	File file;
	/**
	 * Id of the camera in use: jpegCallback turns id 0 by 90 degrees and id 1 by 270, and
	 * switchCamera flips it between the two; it starts as CAMERA_FACING_BACK and onResume sets it
	 * to 0.
	 */
	int camId;
	InterstitialAd interstitial;
	LinearLayout add_view;
	/**
	 * Besides jpegCallback, onResume also clears this flag.
	 */
	Boolean isClicked=false;
	/**
	 * Degrees passed to setDisplayOrientation for every camera opened here; the shown code never
	 * changes it.
	 */
	int Rotation=90;
	AdRequest adRequest_banner;
	/**
	 * Full decoded JPEG of the last picture; only the scaled and rotated copy goes to Global.
	 */
	public Bitmap bitmaptemp = null;
	/**
	 * Drawable ids of the overlay frames; a Gallery position indexes this array directly in both
	 * getView and onItemSelected, so its order is the order shown.
	 */
	Integer[] Frame_id=
		{
			R.drawable.t001ab,
			R.drawable.t002ab,
			R.drawable.t003ab,
			R.drawable.t004ab,
			R.drawable.t005ab,
			R.drawable.t006ab,
			R.drawable.t007ab,
			R.drawable.t008ab,
			R.drawable.t009ab,
			R.drawable.t010ab,
			R.drawable.t011ab,						
			R.drawable.t012ab,
			R.drawable.t013ab,
			R.drawable.t014ab,
			R.drawable.t015ab,
			R.drawable.t016ab,
			R.drawable.t017ab,
			R.drawable.t018ab,
			R.drawable.t020ab,
			R.drawable.t021ab,
			R.drawable.t022ab,
			R.drawable.t023ab,
			R.drawable.t024ab,
			R.drawable.t025ab,
			R.drawable.t026ab,
			R.drawable.t027ab,			
			R.drawable.t029ab,
			R.drawable.t031ab,
			R.drawable.t032ab,			
			R.drawable.t035ab,
			R.drawable.t036ab,
		
			R.drawable.t037ab,
			R.drawable.t038ab,
			R.drawable.t038ab,
			R.drawable.t040ab,
			R.drawable.t041ab,
			R.drawable.t042ab,
			R.drawable.t043ab,			
			R.drawable.t045ab,
			R.drawable.t046ab,
			R.drawable.t048ab,
			R.drawable.t049ab,
			R.drawable.t050ab,			
			R.drawable.t051ab,
			R.drawable.t052ab,
			R.drawable.t053ab,
			R.drawable.t054ab,
			R.drawable.t055ab,
			R.drawable.t056ab,
			R.drawable.t059ab,
			R.drawable.t060ab,
		};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "211456603", true);
		// requestFeature has to run before setContentView, or the platform throws; the action bar
		// is requested here only to be hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.main_activity3);

		// The interstitial is loaded once here and shown by the capture button; the shown code
		// does not load it again after it is shown.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.interestrial_id));
		adRequest_banner=new AdRequest.Builder().build();
		interstitial.loadAd(adRequest_banner);


		imageView = (ImageView) findViewById(R.id.imageView);
		// The cast needs Global to be the Application class this app runs with.
		global= (Global) getApplicationContext();

		surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();

		// The activity gets the surface callbacks itself, so the camera is opened only once the
		// surface exists; the push-buffer type is needed for camera preview on old platform
		// versions and ignored on newer ones.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		camId =Camera.CameraInfo.CAMERA_FACING_BACK;

		gallery = (Gallery) findViewById(R.id.vf);
		rotate_left = (ImageButton) findViewById(R.id.rotate_left);
		rotate_right = (ImageButton) findViewById(R.id.rotate_right);
		zoom_in = (ImageButton) findViewById(R.id.zoom_in);
		zoom_out = (ImageButton) findViewById(R.id.zoom_out);
		brightness_reduse = (ImageButton) findViewById(R.id.brightness_reduse);
		brightness_increse = (ImageButton) findViewById(R.id.brightness_increse);
		change_camera = (ImageButton) findViewById(R.id.change_camera);
		capture_ibnt = (ImageButton) findViewById(R.id.capture_ibnt);

		gallery.setAdapter(new ImageAdapter(this));	
		rotate_left.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Each tap turns the overlay 30 degrees, and % keeps it between -360 and 360, e.g.
				// -330 - 30 = -360 becomes 0; Global keeps an int copy of the angle.
				imageView.setRotation((imageView.getRotation() - 30) % 360);
				global.setRotation((int) imageView.getRotation());
			}
		});

		rotate_right.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// For example, 330 + 30 = 360 wraps back to 0.
				imageView.setRotation((imageView.getRotation() + 30) % 360);
				global.setRotation((int) imageView.getRotation());

			}
		});

		zoom_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay grows by 30 px each way from its current drawn size, not from the
				// old params, e.g. 300x200 becomes 330x230.
				ViewGroup.LayoutParams iv_params_b = imageView.getLayoutParams();
				iv_params_b.height = (imageView.getHeight() + 30);
				iv_params_b.width = (imageView.getWidth() + 30);
				imageView.setLayoutParams(iv_params_b);

			}
		});

		zoom_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup.LayoutParams iv_params_b = imageView.getLayoutParams();
				// Each tap shrinks the overlay by 50 px in both directions, while it stays above 0; 0 or
				// less would hide it, or be read as match_parent or wrap_content.
				if (imageView.getWidth() <= 50 || imageView.getHeight() <= 50) return;
				iv_params_b.height = (imageView.getHeight() - 50);
				iv_params_b.width = (imageView.getWidth() - 50);
				imageView.setLayoutParams(iv_params_b);

			}
		});

		brightness_reduse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageView.getAlpha() > 0.0f) {

				}
				// Opacity drops by 0.2 a tap, so from 1.0 about five taps reach 0;
				// brightness_increse treats any value at or below 0 as a restart at 0.2.
				imageView.setAlpha((float) (imageView.getAlpha() - 0.2));
				Log.i("alfa",""+imageView.getAlpha());
			}
		});

		brightness_increse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At or below 0 the overlay is set straight to 0.2, so one tap brings back a fully
				// faded overlay; below 1.0 it steps up by 0.2, e.g. 0.6 to 0.8.
				if (imageView.getAlpha() <= 0.0f) {
					imageView.setAlpha(0.2f);
				} else {
					if (imageView.getAlpha()<1.0f) {
						imageView.setAlpha((float) (imageView.getAlpha() + 0.2));
					}
				}
				Log.i("alfa",""+imageView.getAlpha());
			}
		});
		change_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchCamera();

			}
		});

		capture_ibnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isClicked blocks repeat taps until jpegCallback clears it after the picture
				// arrives.
				// camera is null when it could not be opened, and then there is nothing to capture.
				if ( isClicked== false && camera != null) {
					// The picture is requested first, but its JPEG comes later in jpegCallback, so
					// the overlay snapshot below reaches Global as Bm2 before the photo reaches it
					// as Bm1.
					interstitial.show();
					isClicked=true;
					camera.takePicture(null, null, jpegCallback);
					RelativeLayout captureLayout = (RelativeLayout) findViewById(R.id.capture_id_rl);             
					// The snapshot takes the layout's current size in pixels; a layout not yet
					// measured has width or height 0, and createBitmap throws on that.
					mBitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
					mBitmap=ThumbnailUtils.extractThumbnail(mBitmap, mBitmap.getWidth(), mBitmap.getHeight());
					Canvas b = new Canvas(mBitmap);
					// Drawing the layout copies what its views show, including the overlay with
					// its rotation, size and alpha; a SurfaceView's camera frames are not drawn by
					// View.draw, so the photo itself comes only from jpegCallback.
					captureLayout.draw(b);
					global.setBm2(mBitmap);
					Log.i("forground width",""+mBitmap.getWidth());
					Log.i("forground height",""+mBitmap.getHeight());

				}
			}
		});

		jpegCallback = new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Log.i("inside jpegcallback",""+data);
				// decodeByteArray returns null if the bytes cannot be decoded, and the scaling
				// below then throws.
				bitmaptemp = BitmapFactory.decodeByteArray(data, 0, data.length);
				Log.i("bitmap created ",""+bitmaptemp);
				Matrix matrix = new Matrix();
				// Any id other than 0 or 1 leaves the matrix as identity.
				if(camId==0){
					matrix.postRotate(90);
				}
				else if(camId==1){
					matrix.postRotate(270);
				}
				// The JPEG is forced to 1280x960 whatever its size or aspect, then rotated, so for
				// ids 0 and 1 Global gets a 960x1280 bitmap.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmaptemp,1280,960,true);
				Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap , 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
						matrix, true);
				global.setBm1(rotatedBitmap);
				Log.i("back width",""+bitmaptemp.getWidth());
				Log.i("back height",""+bitmaptemp.getHeight());
				Intent resultIntent = new Intent(MainActivity3.this,FullScreenViewActivity2.class);
				isClicked = false;
				startActivity(resultIntent);
				// takePicture stops the preview, so it is restarted here.
				refreshCamera();
			}
		};

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected (AdapterView<?> parent, View view,int position, long id)
			{

				// The position is valid for Frame_id because ImageAdapter.getCount returns its
				// length.
				imageView.setImageResource(Frame_id[position]);

			}
			@Override
				public void onNothingSelected (AdapterView<?> parent)
				{

				}
			});
		}


		/**
		 * Only logs the result; the shown code starts activities with startActivity, not for a
		 * result.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			Log.i("requestcode",""+requestCode);
			Log.i("resultcode",""+resultCode);
			Log.i("data",""+data);
		}

		protected ImageView getNewImageView() {

			ImageView image = new ImageView(getApplicationContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return image;

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				// Camera.open() with no argument opens the first back-facing camera whatever camId
				// holds; if it fails, camera stays null.
				camera = Camera.open();
				camera.setDisplayOrientation(Rotation);
			} catch (RuntimeException e) {
				System.err.println(e);
				return;
			}

			Camera.Parameters param = camera.getParameters();
			// The preview size is fixed at 352x288 whatever the surface size is.
			param.setPreviewSize(352, 288);
			try {
				camera.setParameters(param);
			} catch (RuntimeException e) {
				// A camera that does not list 352x288 refuses it and previews at its own size.
				System.err.println(e);
			}

			try {

				// The Surface has been created, now tell the camera where to draw the preview.

				camera.setPreviewDisplay(surfaceHolder);
				// If this fails the camera stays open but shows no preview.
				camera.startPreview();
			} catch (Exception e) {
				System.err.println(e);
				return;
			}

		}


		/**
		 * Stops and restarts the preview on the current surface, so setPreviewDisplay is applied
		 * to a stopped camera. When camera is null, both calls throw NullPointerException, which
		 * the catch blocks swallow, so nothing happens.
		 */
		public void refreshCamera() 
		{
			if (surfaceHolder.getSurface() == null) 
			{
				// preview surface does not exist

				return;
			}
			// stop preview before making changes
			try {
				camera.stopPreview();
			} catch (Exception e) {
				// ignore: tried to stop a non-existent preview
			}

			// start preview again
			try 
			{
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} 
			catch (Exception e)
			{

			}
		}

		@Override
		protected void onResume() 
		{
			// If the camera is not open yet, refreshCamera does nothing, and surfaceCreated starts
			// the preview later.
			camId=0;
			refreshCamera();
			isClicked=false;
			super.onResume();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			// Each size or format change restarts the preview; the preview size stays at what
			// surfaceCreated set.
			refreshCamera();
		}	

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {


			// The camera is released whenever the surface goes, and setting the field to null is
			// what the capture button and switchCamera check; surfaceCreated opens it again.
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera=null;
			}
		}

		/**
		 * Gives the frame Gallery one item per Frame_id entry, using the position itself as item
		 * and id.
		 */
		public class ImageAdapter extends BaseAdapter {
			int imageBackground;
			private Context ctx;

			public ImageAdapter(Context c) {
				ctx = c;
				// The item background comes from the theme's galleryItemBackground, with 1 as the
				// default id.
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
				// A new ImageView is built for each call, showing the frame stretched to 200x200
				// px on the theme's item background.
				ImageView iv = new ImageView(ctx);
				iv.setImageResource(Frame_id[position]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new Gallery.LayoutParams(200, 200));
				iv.setBackgroundResource(imageBackground);
				return iv;
			}
		}


		/**
		 * Writes bmp as a PNG into the MenInDemo folder of external storage and returns only the
		 * file name, whose digits come from the current time in milliseconds; the full path is
		 * kept in the file field. PNG is lossless, so the quality of 100 has no effect. On a write
		 * error the stack trace is printed and the name is still returned.
		 */
		private String captureImage(Bitmap bmp) {

			Calendar cal = Calendar.getInstance();
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath() + "/MenInDemo/");
			dir.mkdirs();

			String mImagename = "image" + cal.getTimeInMillis() + ".png";

			file = new File(dir, mImagename);


			OutputStream output;
			try {
				output = new FileOutputStream(file);

				bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mImagename;


		}	
		/**
		 * Flips camId between 0 and 1 and opens that camera onto the existing surface. Errors are
		 * swallowed, so on a device with only one camera, opening id 1 throws and camera stays
		 * null until a switch back to 0.
		 */
		public void switchCamera() 
		{ 
			int numberOfCamera = Camera.getNumberOfCameras();
			if (numberOfCamera > 0) 
			{
				if (camId==0) 
				{
					camId=1;
					Toast.makeText(getApplicationContext(), "BACK TO FRONT", 1000).show();
					try 
					{  
						// The current camera is released before the other one is opened, because
						// only one Camera can be open at a time.
						// A failed open below must not leave the released camera in the field.
						if (camera != null) {
							camera.release();
							camera = null;
						}
						camera = Camera.open(camId);
						camera.setDisplayOrientation(Rotation);
						camera.setPreviewDisplay(surfaceHolder);
						camera.startPreview(); 
					}
	
					catch (RuntimeException | IOException e) 
					{

					}
				}
				else if (camId==1) 
				{
					camId=0;
					Toast.makeText(getApplicationContext(), "FRONT TO BACK", 1000).show();
					try 
					{  
						// A failed open below must not leave the released camera in the field.
						if (camera != null) {
							camera.release();
							camera = null;
						}
						camera = Camera.open(camId);		
						camera.setDisplayOrientation(Rotation);
						camera.setPreviewDisplay(surfaceHolder);
						camera.startPreview();
					}
					
					catch (RuntimeException | IOException e) 
					{
					}
				}
			}
		}
		
		@Override
		public void onBackPressed() {
			// The ad SDK handles the back press before the activity finishes.
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
		}

	}
