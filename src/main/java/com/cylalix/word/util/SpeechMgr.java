/*
 * Owns the app's TextToSpeech engine and chooses a sound source for each word. init must run
 * first: it stores the handler and starts the engine, and the engine's onInit result goes back to
 * that handler. speech prefers a voice-pack mp3 on external storage, then a pronunciation URL,
 * both played through NetWorkMusicPlay. It falls back to the engine only when neither exists.
 */
package com.cylalix.word.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.cylalix.word.App;

import java.io.File;
import java.util.Locale;

public class SpeechMgr implements TextToSpeech.OnInitListener {
	private static SpeechMgr instance;
	private TextToSpeech tts;
	private Handler handler;

	public static SpeechMgr getInstance() {
		if (instance == null) {
			instance = new SpeechMgr();
		}
		return instance;
	}

	/**
	 * Starts the machine speech engine; handler gets 301 when it is ready, 302 when it failed.
	 */
	public void init(Context context, Handler handler) {
		this.handler = handler;
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.US);
			handler.sendEmptyMessage(301);
		} else {
			handler.sendEmptyMessage(302);
		}
	}

	/**
	 * Plays the word's voice-pack file (wordpro/word.mp3) when there is one, else url when there is
	 * one, else speaks the word with the machine engine while it is enabled.
	 */
	public void speech(Context context, String word, String url) {
		File file = new File(Environment.getExternalStorageDirectory(), "wordpro/" + word + ".mp3");
		if (file.exists()) {
			NetWorkMusicPlay.getInstance().play(file.getAbsolutePath());
		} else if (url != null && url.length() > 0) {
			NetWorkMusicPlay.getInstance().play(url);
		} else if (App.mSpeechEngEnable && tts != null) {
			tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	public void uninit() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}
}
