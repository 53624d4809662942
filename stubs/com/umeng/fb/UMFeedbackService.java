/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb), an outside service that can't be had here:
 * opening it is only logged.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Log.i("UMFeedbackService", "openUmengFeedbackSDK");
	}
}
