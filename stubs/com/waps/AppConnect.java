/*
 * Stand-in for the WAPS ad, offer, points and remote-config SDK (com.waps), an outside service that
 * can't be had here. It answers "no config" and "no points" unless a test's own call sets them
 * (setConfig, setPoints); spending takes only what the balance holds. The offer list is only logged.
 */
package com.waps;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppConnect {
	private static final String TAG = "AppConnect";
	private static final String CURRENCY = "积分";
	private static final AppConnect instance = new AppConnect();
	private static final Map<String, String> config = new HashMap<String, String>();
	private static int points;

	/** For tests only. */
	public static void setConfig(String key, String value) {
		config.put(key, value);
	}

	/** For tests only. */
	public static void setPoints(int balance) {
		points = balance;
	}

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return instance;
	}

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	public void setAdViewClassName(String className) {
	}

	public String getConfig(String key) {
		return config.get(key);
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("余额不足");
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void showOffers(Context context) {
		Log.i(TAG, "showOffers");
	}

	@Override
	public void finalize() {
	}
}
