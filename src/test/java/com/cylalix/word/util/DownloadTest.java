/*
 * Builds a zip with two mp3 entries in memory and serves it from a local HttpServer at /2.zip,
 * answering 404 for anything else. It points Manager.urls at that server and drives Main's
 * download dialog. The first level must download, show both success toasts and leave both files in
 * wordpro. The second level's URL is missing, so it is tried but gives no toast and no file.
 * restore puts back the urls and the ad state and stops the server.
 */
package com.cylalix.word.util;

import static com.cylalix.word.JobsTest.adsOn;
import static com.cylalix.word.JobsTest.points;
import static com.cylalix.word.JobsTest.startMain;
import static com.cylalix.word.JobsTest.tap;
import static com.cylalix.word.JobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.cylalix.word.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: the voice pack, fetched from an HTTP server that the test runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Manager.urls is static, so a copy is kept to put back after the test.
	 */
	private final String[] urls = Manager.urls.clone();
	private HttpServer server;

	@After
	public void restore() {
		Manager.urls = urls;
		adsOn(false, 0);
		server.stop(0);
	}

	@Test
	public void downloadUnpacksTheVoicePackAndAFailedFetchPostsNothing() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		// Each entry's content is its own name, so reading a file shows which entry landed where.
		// The entry 2/apple.mp3 must end up as wordpro/apple.mp3.
		for (String name : new String[] { "2/apple.mp3", "borrow.mp3" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes());
		}
		out.close();
		List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 takes any free port, which is read back to build the host URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
			boolean found = exchange.getRequestURI().getPath().equals("/2.zip");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? zip.size() : -1);
			if (found) {
				exchange.getResponseBody().write(zip.toByteArray());
			}
			exchange.close();
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		Manager.urls = new String[] { host + "/2.zip", host + "/3.zip" };
		adsOn(true, 100);
		Main main = startMain();
		File dir = new File(Environment.getExternalStorageDirectory(), "wordpro");

		download(main, 0);
		waitFor(() -> ShadowToast.showedToast("真人发音数据包更新成功"));
		assertTrue(ShadowToast.showedToast("真人发音数据包下载成功"));
		assertEquals("2/apple.mp3", read(new File(dir, "apple.mp3")));
		assertEquals("borrow.mp3", read(new File(dir, "borrow.mp3")));
		// The header checked is the User-Agent the fetch sent with the first request.
		assertEquals("/2.zip Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)", requests.get(0));

		ShadowToast.reset();
		tap(main, 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Before the second download, the balance stands at 70 of the starting 100.
		assertEquals(70, points());
		download(main, 1);
		// That is one request for 2.zip, which succeeded at once, plus three tries of 3.zip, all
		// answered 404.
		waitFor(() -> requests.size() == 4);
		// The extra 200 ms and idle give any late try or toast time to appear, so the counts below
		// show that none came.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, requests.size());
		assertFalse(new File(dir, "3.zip").exists());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private static void download(Main main, int level) {
		tap(main, 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the level's row in the list dialog and confirms.
		dialog.getListView().performItemClick(null, level, level);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()));
	}
}
