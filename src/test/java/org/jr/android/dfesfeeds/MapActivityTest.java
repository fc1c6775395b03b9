/*
 * Drives the map screen under Robolectric. Each test serves an alerts map page of addAlert script
 * lines, opens the map from the home screen's button and reads back what was drawn. The stub
 * GoogleMap writes each marker, circle and camera move as one line of the map fragment's TextView,
 * so assertions compare those lines in draw order.
 */
package org.jr.android.dfesfeeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapActivityTest extends AppTestBase {

	/**
	 * Builds one addAlert line as the page script holds it. The heading appears twice, lat and lng
	 * go in unquoted and the icon becomes an /images path. For example, alert(12, "Fire advice",
	 * "-31.5", "116.0", "fire-advice") carries -31.5, 116.0 and '/images/fire-advice.png'.
	 */
	private static String alert(int id, String heading, String lat, String lng, String icon) {
		return "addAlert('<a href=\"/alerts/Pages/Alert.aspx?ItemId=" + id + "\\' >" + heading + "</a>', '" + heading + "', " + lat
				+ ", " + lng + ", 1, '/images/" + icon + ".png', 'Current');\n";
	}

	/** Opens the map from the home screen and returns the lines it drew. */
	private String[] openMap(MainActivity home) throws Exception {
		home.findViewById(R.id.mapImageButton).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		settle();
		// String.split drops the empty string after the final newline, so the array holds exactly
		// one entry per draw.
		return ((TextView) map.getFragmentManager().findFragmentById(R.id.map_id).getView()).getText().toString().split("\n");
	}

	@Test
	public void mapShowsEachAlertAndTheUserWithRadiusAndCamera() throws Exception {
		pages.put("/alerts/Pages/alertsmap.aspx", "<script>\n" + alert(11, "Flood warning", "-32.05", "115.86", "flood")
				+ alert(12, "Fire advice", "-31.5", "116.0", "fire-advice") + alert(13, "Road crash", "-30.0", "117.0", "crash") + "</script>");
		// The distance is stored as a string and comes back as the circle's radius, 10000.0.
		DataStore.getInstance(RuntimeEnvironment.getApplication()).preferences().edit().putBoolean("pref_show_user_on_map", true)
				.putBoolean("pref_center_on_user", true).putString("pref_notif_distance", "10000").commit();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location perth = new Location("gps");
		perth.setLatitude(-31.95);
		perth.setLongitude(115.86);
		// The location must reach the home screen before the map opens, because the user marker,
		// the circle and the camera all take it from there.
		home.onLocationChanged(perth);
		String[] lines = openMap(home);
		assertEquals("Marker My Location | Location provided by gps | -31.95, 115.86 | human", lines[0]);
		assertEquals("Circle -31.95, 115.86 radius 10000.0", lines[1]);
		assertEquals("Camera -31.95, 115.86 zoom 8.0", lines[2]);
		// The expected digits are -32.05 held as a float and widened to double, while -31.5 and
		// 116.0 are exact in float. The alert lies 0.1 degree of latitude south of Perth, which
		// gives 11km.
		assertEquals("Marker Flood warning | 11km away | -32.04999923706055, 115.86000061035156 | flood", lines[3]);
		assertEquals("Marker Fire advice | 52km away | -31.5, 116.0 | fire_advice", lines[4]);
		// An icon with no drawable of its own, such as crash, is expected to be drawn as incident.
		assertEquals("Marker Road crash | 242km away | -30.0, 117.0 | incident", lines[5]);
		assertEquals(6, lines.length);
	}

	@Test
	public void eachAlertTypeGetsItsIcon() throws Exception {
		String[] types = { "flood", "fire-advice", "fire-allclear", "fire-emergency", "fire-watch", "cyclone-blue", "cyclone-red",
				"cyclone-yellow", "tsunami", "storm" };
		StringBuilder page = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			page.append(alert(i + 1, "Alert " + i, "-31.0", "115.0", "icon-" + types[i]));
		}
		pages.put("/alerts/Pages/alertsmap.aspx", page.toString());
		String[] lines = openMap(Robolectric.buildActivity(MainActivity.class).setup().get());
		String[] icons = { "flood", "fire_advice", "fire_allclear", "fire_emergency", "fire_watch", "cyclone_blue", "cyclone_red",
				"cyclone_yellow", "tsunami", "incident" };
		for (int i = 0; i < icons.length; i++) {
			// No user location is known here, so every snippet is null. Each icon drops its icon-
			// prefix and has its dashes turned into underscores, and storm falls back to incident.
			assertEquals("Marker Alert " + i + " | null | -31.0, 115.0 | " + icons[i], lines[i]);
		}
	}

	@Test
	public void mapWithoutNetworkWarnsInstead() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no active network the app treats the device as offline, so the click shows a dialog
		// and starts nothing.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.mapImageButton).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
