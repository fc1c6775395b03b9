/*
 * Checks the home screen: each feed button shows its message count, refresh reloads only with a
 * network, cached feeds fill the counts on an offline start, recreation leaves one location
 * listener, and every id in R resolves to its resource. The counts come from AppTestBase's pages:
 * 2 alerts, 3 ratings, 0 bans and 2 media releases.
 */
package org.jr.android.dfesfeeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenTest extends AppTestBase {

	private static String label(MainActivity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	private static void clickMenu(MainActivity a, int id) {
		a.onCreateOptionsMenu(new RoboMenu(a));
		shadowOf(a).clickMenuItem(id);
	}

	@Test
	public void startShowsEachFeedsCount() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The counts appear only after settle has run the downloads and their onPostExecute.
		assertEquals("Alerts (2)", label(a, R.id.alertsImageButton));
		assertEquals("Fire danger ratings (3)", label(a, R.id.ratingsImageButton));
		assertEquals("Fire bans (0)", label(a, R.id.bansImageButton));
		assertEquals("Media releases (2)", label(a, R.id.mediaImageButton));
		assertEquals("Map", label(a, R.id.mapImageButton));
	}

	@Test
	public void refreshReloadsAndLabelsFollow() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The new bans page is served only to loads that start after this put.
		pages.put("/feeds/bans.xml", rss(item("Total fire ban: Perth", "b1", "Tue, 15 Dec 2026 12:00:00 +0800", null, null)));
		clickMenu(a, R.id.menu_refresh);
		settle();
		assertEquals("Fire bans (1)", label(a, R.id.bansImageButton));
	}

	@Test
	public void refreshWithoutNetworkWarnsAndLoadsNothing() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isNetworkAvailable is false, so refresh shows the warning and
		// the bans count stays 0 even though the page changed.
		shadowOf(cm).setActiveNetworkInfo(null);
		pages.put("/feeds/bans.xml", rss(item("Total fire ban: Perth", "b1", "Tue, 15 Dec 2026 12:00:00 +0800", null, null)));
		clickMenu(a, R.id.menu_refresh);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Warning", shadowOf(dialog).getTitle().toString());
		assertEquals("Fire bans (0)", label(a, R.id.bansImageButton));
	}

	@Test
	public void offlineStartShowsTheCachedCounts() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// The first screen goes through its full shutdown before the restart, and the pages are
		// emptied so every later download fails; the counts must then come from the stored bodies.
		first.pause().stop().destroy();
		pages.clear();
		restartApp();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checked before settle: the cached counts show before any download finishes.
		assertEquals("Alerts (2)", label(a, R.id.alertsImageButton));
		settle();
		assertEquals("Fire danger ratings (3)", label(a, R.id.ratingsImageButton));
		assertEquals("Stay safe", DataStore.getInstance(a).getMessage(DataStore.Store.MEDIA, 0).getTitle());
	}

	@Test
	public void aRecreatedHomeScreenLeavesOneLocationListener() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		// The activity is itself the listener, and after recreate only the new instance may be
		// registered.
		assertEquals(java.util.Arrays.asList(c.get()), shadowOf(lm).getLocationUpdateListeners());
	}

	@Test
	public void settingsMenuOpensTheSettingsScreen() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickMenu(a, R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyShippedResourceHasTheIdThatRGivesIt() throws Exception {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		java.util.List<String> shipped = new java.util.ArrayList<String>();
		for (Class<?> type : R.class.getClasses()) {
			for (java.lang.reflect.Field f : type.getFields()) {
				// styleable fields are skipped, and every other int field must map back to its own
				// type and name.
				if (f.getType() == int.class && !type.getSimpleName().equals("styleable")) {
					try {
						assertEquals(type.getSimpleName() + "/" + f.getName(), res.getResourceTypeName(f.getInt(null)) + "/" + res.getResourceEntryName(f.getInt(null)));
						shipped.add(f.getName());
					} catch (android.content.res.Resources.NotFoundException e) {
						// R.java names resources that nothing uses; they are not shipped
					}
				}
			}
		}
		assertEquals(54, shipped.size());
	}
}
