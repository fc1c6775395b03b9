/*
 * Gives every test a fresh DataStore, a local HTTP server on a free port that serves the pages
 * map, and settle to finish background loads. AsyncTasks run on one shared single-thread executor,
 * so waiting for an empty task proves that every earlier task has ended. Subclasses change pages
 * before a load to change what the app downloads.
 */
package org.jr.android.dfesfeeds;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Serves the feeds website from 127.0.0.1 (pages by path) and starts each test with a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * One thread runs the tasks in order, which settle relies on.
	 */
	private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

	/**
	 * Concurrent because the server thread reads it while tests write it.
	 */
	protected final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	private HttpServer server;

	@Before
	public void startWebsite() throws Exception {
		restartApp();
		// Two alerts with coordinates, three ratings, no bans and two media releases; the tests
		// count on these numbers.
		pages.put("/feeds/alerts.xml", rss(item("Bushfire warning", "a1", "Mon, 14 Dec 2026 10:00:00 +0800", "-32.05", "115.86"),
				item("Flood watch", "a2", "Mon, 14 Dec 2026 11:00:00 +0800", "-31.95", "116.86")));
		pages.put("/feeds/ratings.xml", rss(item("Perth: high", "r1", "Tue, 15 Dec 2026 06:00:00 +0800", null, null),
				item("Swan: severe", "r2", "Tue, 15 Dec 2026 06:00:00 +0800", null, null),
				item("Peel: extreme", "r3", "Tue, 15 Dec 2026 06:00:00 +0800", null, null)));
		pages.put("/feeds/bans.xml", rss());
		pages.put("/feeds/media.xml", rss(item("Stay safe", "m1", "Sun, 13 Dec 2026 09:00:00 +0800", null, null),
				item("New station", "m2", "Sat, 12 Dec 2026 09:00:00 +0800", null, null)));
		// Port 0 takes any free port; the real one goes into feeds.server below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			// Unknown paths get 404, and -1 sends a response with no body.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("feeds.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopWebsite() {
		server.stop(0);
		System.clearProperty("feeds.server");
	}

	/** Like a new process: the app's one DataStore is made anew from the files it left. */
	protected static void restartApp() throws Exception {
		java.lang.reflect.Field instance = DataStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next getInstance build a new store from the files
		// and database.
		instance.set(null, null);
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
	}

	/** Waits for every background task, then runs what they posted to the main thread. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Two passes, so loads started by what the first main-thread pass ran also finish;
			// each 20-second wait fails the test rather than hanging it.
			BACKGROUND.submit(() -> { }).get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static String rss(String... items) {
		return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\"><channel><title>Feed</title>"
				+ String.join("", items) + "</channel></rss>";
	}

	protected static String item(String title, String guid, String date, String lat, String lng) {
		// Each item's link comes from its title's hash, so an item without a guid still has a
		// distinct, predictable id.
		return "<item><title>" + title + "</title><link>http://example.org/" + title.hashCode() + "</link><description>About "
				+ title + "</description><pubDate>" + date + "</pubDate>" + (guid == null ? "" : "<guid>" + guid + "</guid>")
				+ (lat == null ? "" : "<geo:lat>" + lat + "</geo:lat><geo:long>" + lng + "</geo:long>") + "</item>";
	}
}
