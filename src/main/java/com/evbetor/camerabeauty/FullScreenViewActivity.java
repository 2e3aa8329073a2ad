/*
 * Takes two bitmaps held by the application object, draws the second centered over the first on a
 * background thread, shows the result, and lets the user save it as a PNG in a Tatto folder on
 * external storage or share it through the media store. The composed image lives in mybitmap,
 * which ComposeImage fills off the main thread and the share and save handlers read, so both act
 * on a finished image only after that task has run. Each task reuses the shared progress field for
 * its dialog, and the interstitial ad is shown on every share or save.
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

public class FullScreenViewActivity extends Activity {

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
			    // Window features must be requested before setContentView or Android throws;
			    // asking for the action bar here is what lets getActionBar return a bar to hide.
			    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		        getActionBar().hide();
				setContentView(R.layout.activity_full_screen_view);
				
				AdView adView = (AdView)this.findViewById(R.id.adView);
				AdRequest adRequest_banner = new AdRequest.Builder().build();
				adView.loadAd(adRequest_banner);
				
				//init interestiral ad
				interstitial = new com.google.android.gms.ads.InterstitialAd(this);
				interstitial.setAdUnitId(getResources().getString(R.string.interestrial_id));
				adRequest_banner = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest_banner);
				
		
		getIntent();
		// The cast only works when Global is the application class declared for the app. bm1
		// becomes the background and bm2 the overlay in ComposeImage, and both are read once, at
		// creation.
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
				// mybitmap holds the composed image only after ComposeImage has finished.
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

		// Composition starts last, after every view is looked up, because its onPostExecute uses
		// iv, btnSave and progress; the thread pool lets it run alongside other tasks.
		new ComposeImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Writes bmp on the calling thread as a PNG named after the current time in milliseconds, so a
	 * time of 12345 gives image12345.png. The name is returned even when writing fails, since the
	 * catch only logs.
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
			progress = ProgressDialog.show(FullScreenViewActivity.this, "", "Please wait...");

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
				// The result takes bm1's size with an alpha channel so transparent parts of the
				// overlay show the background. A null bm1 or bm2 throws inside the try and is only
				// logged, leaving mybitmap null or unfinished.
				mybitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas c = new Canvas(mybitmap);
				Drawable drawable1 = new BitmapDrawable(bm1);
				Drawable drawable2 = new BitmapDrawable(bm2);

				// Offsets center bm2 on the canvas: a 1000x800 bm1 and a 400x200 bm2 give i1 = 300
				// and j = 300. Integer division drops a half pixel on odd differences, and a bm2
				// larger than bm1 gets negative offsets and is clipped at the edges.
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
			// Saving is offered only once a composition attempt has finished and its result is
			// shown.
			btnSave.setVisibility(View.VISIBLE);
			progress.dismiss();
			Toast.makeText(FullScreenViewActivity.this, "Image Saved...", Toast.LENGTH_SHORT);

		}

	}

	/**
	 * Writes the bitmap given to its constructor as a timestamped PNG in the Tatto folder and
	 * reports by toast whether it worked.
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
			progress = ProgressDialog.show(FullScreenViewActivity.this, "", "Please wait...");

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

				// A null bmp, as when composition failed, throws here and is reported as not
				// saved.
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

			// The save button is hidden after every attempt, whether or not it succeeded.
			btnSave.setVisibility(View.GONE);
			progress.dismiss();
			Toast.makeText(FullScreenViewActivity.this, result != null ? "Image Saved..." : "Image not saved...", Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public void onBackPressed() {
		 StartAppAd.onBackPressed(this);
		finish();
		super.onBackPressed();
	}

}
