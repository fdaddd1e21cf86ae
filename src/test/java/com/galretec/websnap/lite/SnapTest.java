/*
 * Robolectric tests of the Quick Snap button. Each test drives onStart through Launch, then checks
 * the JPEG left in external storage, the latest toast, the dialog or the started activity. The
 * stub renderer makes every capture plain white, so the tests check the file's name and that it
 * decodes, not its pixels. The preferences set through prefs() must be committed before snap
 * builds the activity, or they are not read.
 */
package com.galretec.websnap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import phone.Launch;

@RunWith(RobolectricTestRunner.class)
public class SnapTest {
	private onStart app;
	private String history = "http://news.example/|Today: A/B news";

	/**
	 * Starts a new app on the current history and snaps url; null keeps the URL prefilled from
	 * history. It returns the file named by app.mFileName, or null when no file was written.
	 */
	private File snap(String url) {
		app = Launch.start(history);
		Launch.snap(app, url);
		File jpeg = new File(Environment.getExternalStorageDirectory(), app.mFileName);
		return jpeg.isFile() ? jpeg : null;
	}

	private static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	@Test
	public void snapOfHistoryUrlWritesJpegNamedByConvention() throws Exception {
		// Worked example: "shot+ ++:" with the title "Today: A/B news" becomes "shot+ Today: A/B
		// news:". Spaces, colons and slashes each turn into "_", giving shot+_Today__A_B_news_,
		// then "_", a number and .jpg follow. The lone "+" is kept as it is.
		prefs().putString("namingconvention", "shot+ ++:").commit();
		File jpeg = snap(null);
		assertTrue(jpeg.getName(), jpeg.getName().matches("shot\\+_Today__A_B_news__\\d+\\.jpg"));
		assertTrue(BitmapFactory.decodeStream(new FileInputStream(jpeg)).getWidth() > 1);
		assertEquals(jpeg.getName() + " created", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snapOfOtherUrlIsNamedByPageTitleElseHost() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Any path longer than "/" gets a page with no title, so the second snap has to fall
			// back to the host.
			byte[] page = (exchange.getRequestURI().getPath().length() > 1 ? "<p>"
					: "<html><head><TITLE>Local: Page/1</TITLE></head><body>Hello</body></html>").getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		File jpeg = snap("http://127.0.0.1:" + port + "/");
		history = "";
		File host = snap("http://127.0.0.1:" + port + "/a");
		server.stop(0);
		// The TITLE "Local: Page/1" under the default websnap_++ becomes Local__Page_1, because
		// the colon, the space and the slash each turn into "_".
		assertTrue(jpeg.getName(), jpeg.getName().matches("websnap_Local__Page_1_\\d+\\.jpg"));
		assertTrue(host.getName(), host.getName().matches("websnap_127.0.0.1_" + port + "_\\d+\\.jpg"));
	}

	@Test
	public void unreachableSiteShowsErrorAndSorryDialog() {
		// Port 1 is expected to refuse the connection. No JPEG is then written, and the toast
		// names ConnectException.
		assertNull(snap("http://127.0.0.1:1/"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
		assertEquals(app.mCannot, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void autoSendMailsJpegOnlyWithAddress() {
		prefs().putBoolean("autosendbool", true).putString("emailsubject", "Snap").commit();
		// Auto-send is on but no emailaddress is set, so no activity may start.
		snap(null);
		assertNull(shadowOf(app).getNextStartedActivity());
		prefs().putString("emailaddress", "me@example.com").commit();
		File jpeg = snap(null);
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Snap", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("file://" + jpeg, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}
}
