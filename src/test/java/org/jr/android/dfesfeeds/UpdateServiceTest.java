/*
 * Checks the settings screen, the background update service and feed notifications under
 * Robolectric, against feeds served through pages, rss and item. The app and the tests share the
 * preferences of DataStore.getInstance(app), so a value written with commit is seen by the next
 * activity or service that starts. Robolectric records service starts and stops without running
 * the service, so the tests build UpdateService by hand. Posted notifications are read back as
 * titles through notified().
 */
package org.jr.android.dfesfeeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.gumtreesolutions.android.rss.RssParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class UpdateServiceTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private List<String> notified() {
		List<String> titles = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			titles.add(shadowOf(n).getContentTitle().toString());
		}
		return titles;
	}

	private void setPreference(String key, String value) {
		// commit writes synchronously, so the value is in place before the test's next step.
		DataStore.getInstance(app).preferences().edit().putString(key, value).commit();
	}

	@Test
	public void settingsScreenShowsTheFivePreferencesThatTheAppReads() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) fragment.findPreference("pref_show_user_on_map")).setChecked(true);
		// Checking the box writes straight to the DataStore preferences, which shows that the
		// screen and the app use one store.
		assertTrue(DataStore.getInstance(app).preferences().getBoolean("pref_show_user_on_map", false));
	}

	@Test
	public void autoUpdateLoadsAtStartThenEveryIntervalAndNotifiesNewNearbyItems() throws Exception {
		DataStore.getInstance(app).preferences().edit().putBoolean("pref_enable_auto_update", true).commit();
		setPreference("pref_notif_distance", "50000");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("Alerts (0)", ((Button) home.findViewById(R.id.alertsImageButton)).getText().toString());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// MainActivity only requests the service. Building it from that captured intent is what
		// runs the load that takes the count from 0 to 2.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		settle();
		assertEquals("Alerts (2)", ((Button) home.findViewById(R.id.alertsImageButton)).getText().toString());

		Location perth = new Location("gps");
		perth.setLatitude(-31.95);
		perth.setLongitude(115.86);
		home.onLocationChanged(perth);
		// Clears the notifications from the first load, so only those from the timed reload are
		// checked.
		nm.cancelAll();
		// From Perth, Nearby fire lies about 7km away and Far fire two degrees of latitude, about
		// 222km, away. With a 50000 distance, only Nearby fire is expected to notify.
		pages.put("/feeds/alerts.xml", rss(item("Bushfire warning", "a1", "Mon, 14 Dec 2026 10:00:00 +0800", "-32.05", "115.86"),
				item("Nearby fire", "a3", "Tue, 15 Dec 2026 12:00:00 +0800", "-32.00", "115.90"),
				item("Far fire", "a4", "Tue, 15 Dec 2026 12:00:00 +0800", "-33.95", "115.86")));
		// No interval is set in this test, and the reload is expected at 30 minutes. Nothing
		// changes after 29 minutes, and the count reaches 3 one minute later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		settle();
		assertEquals("Alerts (2)", ((Button) home.findViewById(R.id.alertsImageButton)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		settle();
		assertEquals("Alerts (3)", ((Button) home.findViewById(R.id.alertsImageButton)).getText().toString());
		assertEquals(List.of("Nearby fire"), notified());
		assertEquals(R.drawable.notif_icon, shadowOf(nm).getAllNotifications().get(0).getSmallIcon().getResId());
	}

	@Test
	public void autoUpdateOffLoadsNothingFromTheService() throws Exception {
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		settle();
		// pref_enable_auto_update is never set here, so the service is expected to store no
		// alerts.
		assertEquals(0, DataStore.getInstance(app).getMessageCount(DataStore.Store.ALERTS));
	}

	@Test
	public void changedIntervalRestartsTheService() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Drops the start made during setup, so only starts caused by the resumes below are seen.
		shadowOf(app).clearStartedServices();
		home.pause().resume();
		assertNull(shadowOf(app).getNextStartedService());
		setPreference("pref_update_interval", "15");
		home.pause().resume();
		// A changed interval is expected to stop the service and then start it again.
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notifiesOnlyNewUnreadUnignoredItemsAndOnlyWhenAsked() throws Exception {
		DataStore ds = DataStore.getInstance(app);
		// The checksum comes from RssParser, run on an item built here with r1's title and date.
		ds.markRead("r1", RssParser.parse(rss(item("Perth: high", "r1", "Tue, 15 Dec 2026 06:00:00 +0800", null, null))).get(0).getChecksum());
		ds.ignoreUpdates("r2");
		// Passing false loads the feeds without notifying, as the zero count that follows shows.
		ds.loadFeeds(false);
		settle();
		assertEquals(0, notified().size());
		pages.put("/feeds/media.xml", rss(item("Stay safe", "m1", "Sun, 13 Dec 2026 09:00:00 +0800", null, null),
				item("Stay safe: updated", "m2", "Tue, 15 Dec 2026 09:00:00 +0800", null, null)));
		ds.loadFeeds(true);
		settle();
		assertEquals(List.of("Stay safe: updated"), notified());

		restartApp();
		ds = DataStore.getInstance(app);
		ds.readMessagesFromDb();
		ds.loadFeeds(true);
		settle();
		// After restartApp, the stored messages are read back before loading, and Perth: high,
		// which was marked read, is not among the titles. Set.copyOf drops order and merges
		// duplicate titles.
		assertEquals(Set.of("Stay safe: updated", "Peel: extreme", "Bushfire warning", "Flood watch", "Stay safe"), Set.copyOf(notified()));
	}
}
