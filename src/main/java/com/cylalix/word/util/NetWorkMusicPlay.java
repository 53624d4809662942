/*
 * Keeps one MediaPlayer, created lazily. Each play resets and reuses it, prepares the new path
 * asynchronously, and starts it from onPrepared. unInit releases it, so the next play builds a
 * fresh one with the listener attached.
 */
package com.cylalix.word.util;

import android.media.MediaPlayer;

/**
 * Plays one URL or file at a time, replacing whatever was playing.
 */
public class NetWorkMusicPlay implements MediaPlayer.OnPreparedListener {
	private static NetWorkMusicPlay instance;
	private MediaPlayer player;

	public static NetWorkMusicPlay getInstance() {
		if (instance == null) {
			instance = new NetWorkMusicPlay();
		}
		return instance;
	}

	/**
	 * Prepares asynchronously; playback starts in onPrepared.
	 */
	public void play(String path) {
		try {
			if (player == null) {
				player = new MediaPlayer();
				player.setOnPreparedListener(this);
			} else {
				player.reset();
			}
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			// Errors such as a bad data source are only printed, and nothing plays.
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	public void unInit() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
