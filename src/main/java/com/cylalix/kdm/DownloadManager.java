/*
 * Downloads a file over HTTP on a background thread, retrying up to a given number of tries. On
 * the first success it posts DOWNLOAD_DATA_FINISH to Main's handler, unpacks the zip through
 * Manager.unPackage into the folder that holds it, and then posts UNZIP_DATA_FINISH. fetch makes
 * one attempt: it sets the User-Agent, counts any status other than 200 as a failure, and streams
 * the body to savePath in 4 KB chunks. The singleton is created on first use.
 */
package com.cylalix.kdm;

import com.cylalix.word.Main;
import com.cylalix.word.util.Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches voice packs over HTTP and unpacks them beside the downloaded zip.
 */
public class DownloadManager {
	private static DownloadManager instance;

	public static DownloadManager instance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Fetches url into savePath on a background thread, up to tries times. When it is down, Main is
	 * told, the zip is unpacked into its folder and Main is told again; a fetch that fails every
	 * try tells nothing.
	 */
	public void addTask(final String url, final String userAgent, final String savePath, String name,
			String referer, final int tries) {
		new Thread() {
			@Override
			public void run() {
				// A failed try starts the next one at once, with no pause. After the last failure
				// the thread just ends, and with tries at 0 or less nothing is fetched at all.
				for (int i = 0; i < tries; i++) {
					if (fetch(url, userAgent, savePath)) {
						Main.handler.sendEmptyMessage(Main.DOWNLOAD_DATA_FINISH);
						// getParent plus "/" gives the zip's own folder: a savePath of
						// /sdcard/wordpro/2.zip unpacks into /sdcard/wordpro/.
						Manager.unPackage(new File(savePath).getParent() + "/", savePath);
						Main.handler.sendEmptyMessage(Main.UNZIP_DATA_FINISH);
						return;
					}
				}
			}
		}.start();
	}

	private boolean fetch(String url, String userAgent, String savePath) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("User-Agent", userAgent);
			// A reply such as 404 counts as a failed try and writes nothing to savePath.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(savePath);
				byte[] buffer = new byte[4096];
				int length;
				// Copies until read returns -1 at the end of the stream.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
			}
			return true;
		} catch (IOException e) {
			// Any IOException, from connecting or mid-copy, removes whatever part of savePath was
			// written.
			new File(savePath).delete();
			return false;
		}
	}
}
