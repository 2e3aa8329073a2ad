/*
 * Application subclass that only runs the default start-up.
 */
package com.evbetor.camerabeauty;

import android.app.Application;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
