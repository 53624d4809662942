/*
 * Reads int counts from the "word" preferences file, keyed by level. Each getInsMgr call builds a
 * new wrapper around that same file.
 */
package com.cylalix.word.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreMgr {
	private SharedPreferences sp;

	private SharePreMgr(Context context) {
		sp = context.getSharedPreferences("word", Context.MODE_PRIVATE);
	}

	public static SharePreMgr getInsMgr(Context context) {
		return new SharePreMgr(context);
	}

	/**
	 * The count stored under the level's key, 0 when none is stored.
	 */
	public int getCount(String level) {
		return sp.getInt(level, 0);
	}
}
