/*
 * Stand-in for the WAPS ad SDK's banner (com.waps), an ad service that is not rebuilt here: it
 * shows no ad and only logs the request.
 */
package com.waps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdView {
	public AdView(Context context, LinearLayout layout) {
	}

	public void DisplayAd() {
		Log.i("AdView", "DisplayAd");
	}
}
