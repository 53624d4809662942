/*
 * Stand-in for Umeng's update SDK (com.umeng.update), an outside service that can't be had here:
 * the update check is only logged.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update");
	}
}
