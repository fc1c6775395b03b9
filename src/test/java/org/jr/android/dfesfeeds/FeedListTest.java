/*
 * Drives the home screen into a feed list and on into the details page through Robolectric,
 * reading row text and boldness through the list's adapter. Bold marks an unread row, so the tests
 * follow read state through opening a row, marking all read, app restarts and ignoring an item's
 * updates. Every test starts with the four feeds that AppTestBase serves.
 */
package org.jr.android.dfesfeeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class FeedListTest extends AppTestBase {

	private MainActivity home;

	/** Starts the app, lets the feeds load and opens the list behind a home button. */
	private FeedListActivity openList(int button) throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets the feeds load; without it the button would see empty stores.
		settle();
		home.findViewById(button).performClick();
		// The click only asks for an activity, so the test builds it from the captured intent.
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
	}

	private static TextView row(FeedListActivity list, int position) {
		// A null convertView makes the adapter build a new row each time, so the row reflects the
		// current state.
		return (TextView) list.getListAdapter().getView(position, null, list.getListView()).findViewById(R.id.TextView01);
	}

	private static boolean bold(TextView tv) {
		// Compared by identity with the shared bold typeface.
		return tv.getTypeface() == Typeface.DEFAULT_BOLD;
	}

	/** Opens the list's row as the user's tap does and returns the details page it starts. */
	private static DetailsView openRow(FeedListActivity list, int position) {
		ListView lv = list.getListView();
		// Gives the list a size and a layout before the click, so the click has a row to land on.
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 2000);
		shadowOf(lv).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(DetailsView.class, intent).setup().get();
	}

	@Test
	public void feedButtonOpensItsListInFeedOrder() throws Exception {
		FeedListActivity list = openList(R.id.alertsImageButton);
		assertEquals("Alerts and warnings", list.getTitle().toString());
		assertEquals(2, list.getListAdapter().getCount());
		// A row is the title, a newline and the feed's date; unread rows are bold.
		assertEquals("Bushfire warning\nLast updated Mon, 14 Dec 2026 10:00:00 +0800", row(list, 0).getText().toString());
		assertEquals("Flood watch", row(list, 1).getText().toString().split("\n")[0]);
		assertTrue(bold(row(list, 0)));
	}

	@Test
	public void rowsShowTheDistanceOnceALocationIsKnown() throws Exception {
		FeedListActivity list = openList(R.id.alertsImageButton);
		Location perth = new Location(LocationManager.GPS_PROVIDER);
		perth.setLatitude(-31.95);
		perth.setLongitude(115.86);
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(perth);
		settle();
		// The alert lies 0.1 degree of latitude south of the simulated position, which is about 11
		// km.
		assertEquals("Bushfire warning (11 km away)", row(list, 0).getText().toString().split("\n")[0]);
	}

	@Test
	public void emptyFeedOpensNothing() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		home.findViewById(R.id.bansImageButton).performClick();
		// Bans has no items, so its button starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void upLeadsToTheHomeScreen() throws Exception {
		FeedListActivity list = openList(R.id.mediaImageButton);
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(list).getComponent().getClassName());
	}

	@Test
	public void openingARowShowsItAndMarksItReadAcrossRestarts() throws Exception {
		FeedListActivity list = openList(R.id.ratingsImageButton);
		DetailsView details = openRow(list, 1);
		assertEquals("r2", details.getIntent().getStringExtra("item_id"));
		assertEquals("About Swan: severe", details.getIntent().getStringExtra("details"));
		// Opening row 1 marks only that row read, and row 0 stays bold.
		assertFalse(bold(row(list, 1)));
		assertTrue(bold(row(list, 0)));

		// After the restart the read mark comes back from the database.
		restartApp();
		list = openList(R.id.ratingsImageButton);
		assertFalse(bold(row(list, 1)));
	}

	@Test
	public void markAllReadUnboldsEveryRow() throws Exception {
		FeedListActivity list = openList(R.id.alertsImageButton);
		list.onCreateOptionsMenu(new RoboMenu(list));
		shadowOf(list).clickMenuItem(R.id.action_all_read);
		assertFalse(bold(row(list, 0)));
		assertFalse(bold(row(list, 1)));
	}

	@Test
	public void ignoredItemStaysNormalAfterItChangesUntilUpdatesAreReceived() throws Exception {
		FeedListActivity list = openList(R.id.alertsImageButton);
		// The details page is built directly, with the extras that openRow showed for a2.
		ActivityController<DetailsView> controller = Robolectric.buildActivity(DetailsView.class, new Intent()
				.putExtra("details", "About it").putExtra("item_id", "a2")).setup();
		DetailsView details = controller.get();
		Menu menu = new RoboMenu(details);
		details.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_ignore_updates).isEnabled());
		assertFalse(menu.findItem(R.id.action_receive_updates).isEnabled());
		details.onOptionsItemSelected(menu.findItem(R.id.action_ignore_updates));
		assertFalse(menu.findItem(R.id.action_ignore_updates).isEnabled());
		assertTrue(menu.findItem(R.id.action_receive_updates).isEnabled());

		// a2's title and date change, so its checksum is new; without the ignore it would show as
		// unread.
		pages.put("/feeds/alerts.xml", rss(item("Bushfire warning", "a1", "Mon, 14 Dec 2026 10:00:00 +0800", null, null),
				item("Flood watch: upgraded", "a2", "Tue, 15 Dec 2026 11:00:00 +0800", null, null)));
		restartApp();
		list = openList(R.id.alertsImageButton);
		// Confirms that the restarted store holds the changed item before its row is checked.
		assertEquals("Flood watch: upgraded", DataStore.getInstance(list).getMessage(DataStore.Store.ALERTS, 1).getTitle());
		assertFalse(bold(row(list, 1)));
		// a1 keeps its title, description and date, so its checksum matches and it is still
		// unread; dropping its coordinates does not matter.
		assertTrue(bold(row(list, 0)));

		// Receiving updates again lets the changed a2 show as unread.
		details.onOptionsItemSelected(menu.findItem(R.id.action_receive_updates));
		assertTrue(menu.findItem(R.id.action_ignore_updates).isEnabled());
		assertTrue(bold(row(list, 1)));
	}
}
