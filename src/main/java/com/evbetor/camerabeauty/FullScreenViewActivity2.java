/*
 * Loads two bitmaps from the application object, composes the second centered on top of the first
 * in a background task, displays the result with the activity_full_screen_view2 layout, and offers
 * saving it as a PNG under a Tatto folder on external storage or sharing it via the media store
 * and a chooser. The shared mybitmap field is written by ComposeImage and read by the share and
 * save handlers, so they see the finished image only after that task completes. Both tasks store
 * their dialog in the one progress field, and every share or save shows the interstitial ad.
 */
package com.evbetor.camerabeauty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class FullScreenViewActivity2 extends Activity {

	Button btnClose, btnShare, btnSave;
	ImageView iv;
	Bitmap bm1, bm2;
	ProgressDialog progress;
	Bitmap mybitmap = null;
	File file;
	Global mGlobal;
	com.google.android.gms.ads.InterstitialAd interstitial; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
	    // The action bar feature has to be requested before setContentView, otherwise Android
	    // throws; it is requested so that getActionBar yields a bar that can be hidden.
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
		setContentView(R.layout.activity_full_screen_view2);
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest_banner = new AdRequest.Builder().build();
		adView.loadAd(adRequest_banner);
		
		//init interestiral ad
		interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.interestrial_id));
		adRequest_banner = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest_banner);
		
		getIntent();
		
		// Casting only succeeds if Global is the app's declared application class. bm1 serves as
		// the background and bm2 as the overlay, both fetched a single time at creation.
		mGlobal = (Global) getApplicationContext();
		bm1 = mGlobal.getBm1();
		bm2 = mGlobal.getBm2();
		iv = (ImageView) findViewById(R.id.imgDisplay);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnShare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				interstitial.show();
				// mybitmap is only the composed image once ComposeImage completes.
				String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), mybitmap, "title", null);
				// insertImage gives no path for a missing or failed composition, or when storing fails.
				if (pathofBmp == null) return;
				Uri bmpUri = Uri.parse(pathofBmp);
				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);

				startActivity(Intent.createChooser(shareIntent, "Share image using"));

				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				interstitial.show();
				// save image from here
				new SaveFile(mybitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				onBackPressed();

			}
		});

		// Composition is started only after all views are found, since its onPostExecute touches
		// iv, btnSave and progress; running on the thread pool keeps it from waiting behind other
		// tasks.
		new ComposeImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Writes bmp synchronously as a PNG whose name is the current time in milliseconds, e.g. 12345
	 * gives image12345.png. Because the catch only logs, the name comes back whether or not the
	 * write worked.
	 */
	private String captureImage(Bitmap bmp) {
		progress = ProgressDialog.show(this, "", "Please wait...");
		Log.i("captureImage call   ", "start");
		Calendar cal = Calendar.getInstance();
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/Tatto/");
		dir.mkdirs();
		String mImagename = "image" + cal.getTimeInMillis() + ".png";
		file = new File(dir, mImagename);

		try {

			OutputStream output = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

			output.flush();
			output.close();

		}

		catch (Exception e) {
			e.printStackTrace();
			progress.dismiss();

			Log.i("captureImage call + in catch   ", "" + e);

		}
		progress.dismiss();
		return mImagename;
	}

	/**
	 * Composes bm2 centered over bm1 into mybitmap.
	 */
	class ComposeImage extends AsyncTask<String, String, Bitmap> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(FullScreenViewActivity2.this, "", "Please wait...");

		}

		/**
		 * Composes bm2 centered over bm1 in background thread
		 * */
		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(String... f_url) {
			Log.i("asynk call ", "from");

			// create the new bitmap object
			try {
				// The output matches bm1's size and keeps an alpha channel so transparent overlay
				// pixels reveal the background. If bm1 or bm2 is null, the exception is only
				// logged and mybitmap is left null or partly drawn.
				mybitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas c = new Canvas(mybitmap);
				Drawable drawable1 = new BitmapDrawable(bm1);
				Drawable drawable2 = new BitmapDrawable(bm2);

				// These offsets center bm2: with bm1 at 1000x800 and bm2 at 400x200, i1 = 300 and
				// j = 300. Odd differences lose half a pixel to integer division, and an overlay
				// bigger than bm1 gets negative offsets and is clipped.
				int i1 = (mybitmap.getWidth() - bm2.getWidth()) / 2;
				int j = (mybitmap.getHeight() - bm2.getHeight()) / 2;

				drawable1.setBounds(0, 0, bm1.getWidth(), bm1.getHeight());

				drawable2.setBounds(i1, j, bm2.getWidth() + i1, bm2.getHeight() + j);

				// call the draw method
				drawable1.draw(c);
				drawable2.draw(c);

			} catch (Exception e) {
				Log.i("asynk call ", "in catch" + e);
			}

			Log.i("asynk call end  ", "from");

			return mybitmap;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(Bitmap result) {
			// show the composed image
			iv.setImageBitmap(result);
			// The save button appears only after a composition attempt has ended and its result is
			// displayed.
			btnSave.setVisibility(View.VISIBLE);
			progress.dismiss();
			Toast.makeText(FullScreenViewActivity2.this, "Image Saved...", Toast.LENGTH_SHORT);

		}

	}

	/**
	 * Saves the bitmap passed to its constructor as a timestamped PNG in the Tatto folder and
	 * tells the user by toast whether it succeeded.
	 */
	class SaveFile extends AsyncTask<String, String, String> {
		Bitmap bmp;

		public SaveFile(Bitmap bmp2) {
			this.bmp = bmp2;
		}

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(FullScreenViewActivity2.this, "", "Please wait...");

		}

		/**
		 * Writing the image as PNG to external storage in background thread
		 * */
		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... f_url) {
			Log.i("asynk call ", "from");
			Calendar cal = Calendar.getInstance();
			File filepath = Environment.getExternalStorageDirectory();
			File dir = new File(filepath.getAbsolutePath() + "/Tatto/");
			dir.mkdirs();
			String mImagename = "image" + cal.getTimeInMillis() + ".png";
			file = new File(dir, mImagename);

			// The stream is closed even when compressing throws.
			try (OutputStream output = new FileOutputStream(file)) {

				// If bmp is null, for instance after a failed composition, this throws and the
				// outcome is reported as not saved.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

				output.flush();

			}

			catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				mImagename = null;

				Log.i("captureImage call + in catch   ", "" + e);

			}

			Log.i("asynk call end  ", "from");

			// The file name, or null when nothing could be written.
			return mImagename;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {

			// Every save attempt hides the button, successful or not.
			btnSave.setVisibility(View.GONE);
			progress.dismiss();
			Toast.makeText(FullScreenViewActivity2.this, result != null ? "Image Saved..." : "Image not saved...", Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public void onBackPressed() {
		 StartAppAd.onBackPressed(this);
		finish();
		super.onBackPressed();
	}

}
