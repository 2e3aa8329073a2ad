// Stand-in for the StartApp ad SDK, which is not served here: it shows no ad on a back press.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public static void onBackPressed(Context context) {
	}
}
