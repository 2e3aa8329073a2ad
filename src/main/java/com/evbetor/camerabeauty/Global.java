package com.evbetor.camerabeauty;

import android.graphics.Bitmap;

/**
 * The app's Application: carries the captured photo (bm1), the overlay snapshot (bm2) and the
 * overlay angle from the camera screens to the result screens.
 */
public class Global extends MainApplication {

	Bitmap bm1, bm2;
	int rotation;

	public Bitmap getBm1() {
		return bm1;
	}

	public void setBm1(Bitmap bm1) {
		this.bm1 = bm1;
	}

	public Bitmap getBm2() {
		return bm2;
	}

	public void setBm2(Bitmap bm2) {
		this.bm2 = bm2;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

}
