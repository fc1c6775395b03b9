/*
 * Checks the parser and how DataStore keeps its lists when downloads fail: the choice of id,
 * default coordinates, what the checksum covers, rejection of non-RSS bodies, and which stores
 * survive a bad reload.
 */
package org.jr.android.dfesfeeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;

import net.gumtreesolutions.android.rss.Message;
import net.gumtreesolutions.android.rss.RssParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

public class FeedDataTest extends AppTestBase {

	@Test
	public void parserTakesGuidOrLinkAsIdAndZeroWhereNoGeo() throws Exception {
		List<Message> messages = RssParser.parse(rss(item("With guid", "g1", "d", "-31.5", "115.25"), item("No guid", null, "d", null, null)));
		assertEquals("g1", messages.get(0).getId());
		assertEquals(-31.5, messages.get(0).getLocation().getLatitude(), 1e-9);
		assertEquals(115.25, messages.get(0).getLocation().getLongitude(), 1e-9);
		// There is no guid, so the id falls back to the link that item builds from the title's
		// hash.
		assertEquals("http://example.org/" + "No guid".hashCode(), messages.get(1).getId());
		assertEquals(0.0, messages.get(1).getLocation().getLatitude(), 0);
		assertEquals(0.0, messages.get(1).getLocation().getLongitude(), 0);
	}

	@Test
	public void changedContentGetsANewChecksum() throws Exception {
		String first = RssParser.parse(rss(item("Fire", "g1", "Mon", null, null))).get(0).getChecksum();
		// Adding coordinates keeps the checksum, since only title, description and date go into
		// it.
		assertEquals(first, RssParser.parse(rss(item("Fire", "g1", "Mon", "1.0", "2.0"))).get(0).getChecksum());
		assertNotEquals(first, RssParser.parse(rss(item("Fire", "g1", "Tue", null, null))).get(0).getChecksum());
		assertNotEquals(first, RssParser.parse(rss(item("Fire!", "g1", "Mon", null, null))).get(0).getChecksum());
	}

	@Test(expected = XmlPullParserException.class)
	public void aBodyThatIsNoFeedIsRejected() throws Exception {
		// This is well-formed XML, but its root is not rss, so the check after the loop throws.
		RssParser.parse("<html><body>Not found</body></html>");
	}

	@Test
	public void failedDownloadKeepsTheOldMessages() throws Exception {
		DataStore ds = DataStore.getInstance(RuntimeEnvironment.getApplication());
		ds.loadFeeds(false);
		settle();
		// Alerts now give 404 and ratings serve HTML that fails the RSS check, so both tasks
		// return null; media loads and is replaced.
		pages.remove("/feeds/alerts.xml");
		pages.put("/feeds/ratings.xml", "<html>maintenance</html>");
		pages.put("/feeds/media.xml", rss(item("One left", "m9", "d", null, null)));
		ds.loadFeeds(false);
		settle();
		// The two failed stores keep their counts from the first load, 2 and 3.
		assertEquals(2, ds.getMessageCount(DataStore.Store.ALERTS));
		assertEquals(3, ds.getMessageCount(DataStore.Store.RATINGS));
		assertEquals("One left", ds.getMessage(DataStore.Store.MEDIA, 0).getTitle());
	}
}
