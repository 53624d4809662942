/*
 * Records where the word database lives when the application is created, and copies that database
 * from the assets into place on demand. It also holds the speech-engine switch shared by Main and
 * SpeechMgr. It reads the channel meta-data and version code that the tests join into the ad
 * config key.
 */
package com.cylalix.word;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.cylalix.word.util.Manager;

import java.io.File;
import java.io.IOException;

public class App extends Application {
	private static final String TAG = "App";
	private static final String DB_NAME = "word.db";

	/**
	 * Absolute path of the word database, set in onCreate.
	 */
	public static String DATAPATH;

	/**
	 * Cleared when the speech engine fails to start (Main gets 302).
	 */
	public static boolean mSpeechEngEnable = true;

	@Override
	public void onCreate() {
		super.onCreate();
		DATAPATH = getDatabasePath(DB_NAME).getAbsolutePath();
	}

	/**
	 * Copies the word database from the assets on first run only: the copy holds the read dates.
	 */
	public void loadData() {
		File file = new File(DATAPATH);
		if (file.exists()) {
			return;
		}
		// The copy writes straight to DATAPATH, so the databases folder must exist first.
		file.getParentFile().mkdirs();
		try {
			// An IOException is only logged. The next call tries the copy again only if no file
			// was left at DATAPATH.
			Manager.getInstance().copyDataBase(this, DB_NAME, DATAPATH);
		} catch (IOException e) {
			Log.e(TAG, "copy database", e);
		}
	}

	/**
	 * The UMENG_CHANNEL meta-data of the application.
	 */
	public static String getChannel(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// A package that can't be found gives version code 0.
			return 0;
		}
	}
}
