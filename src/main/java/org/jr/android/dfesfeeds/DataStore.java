/*
 * Keeps one process-wide store that downloads each feed in the background, parses it and swaps in
 * the new message list, then tells the registered home screen. Raw bodies are kept beside the
 * parsed lists so writeCache can save them and readCache can rebuild the lists at the next start.
 * Read checksums and ignored ids live in memory sets mirrored to DatabaseHandler:
 * readMessagesFromDb loads them, and each change writes through at once. Lists are swapped only in
 * onPostExecute, on the main thread.
 */
package org.jr.android.dfesfeeds;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.gumtreesolutions.android.rss.Message;
import net.gumtreesolutions.android.rss.RssParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The app's one store of feed messages, with their read and ignore state, the user's location and
 * the preferences.
 */
public class DataStore {

	/**
	 * One feed per constant; the constant's name gives both the download path and the cache file
	 * name.
	 */
	public enum Store {
		ALERTS, RATINGS, BANS, MEDIA;

		String fileName() {
			// ALERTS gives alerts.xml; Locale.ROOT keeps the lowercasing the same whatever the
			// device language.
			return name().toLowerCase(Locale.ROOT) + ".xml";
		}
	}

	private static DataStore instance = null;

	private final Context myContext;
	private final DatabaseHandler myDb;
	/**
	 * The constructor fills this with an empty list for every store, so lookups never return null
	 * and counts start at 0.
	 */
	private final Map<Store, List<Message>> myMessages = new EnumMap<Store, List<Message>>(Store.class);
	/**
	 * Holds only bodies that parsed, from a download or the cache, so writeCache never saves a
	 * failed page.
	 */
	private final Map<Store, String> myBodies = new EnumMap<Store, String>(Store.class);
	private final Set<String> myReadChecksums = new HashSet<String>();
	private final Set<String> myIgnoredIds = new HashSet<String>();
	private MainActivity myMainActivity = null;
	private Location myLocation = null;

	private DataStore(Context context) {
		myContext = context;
		myDb = new DatabaseHandler(context);
		for (Store store : Store.values()) {
			myMessages.put(store, new ArrayList<Message>());
		}
	}

	/**
	 * synchronized so threads asking at once still share one store; it keeps the application
	 * context rather than the caller's activity, so the store can outlive that activity.
	 */
	public static synchronized DataStore getInstance(Context context) {
		if (instance == null) {
			instance = new DataStore(context.getApplicationContext());
		}
		return instance;
	}

	/** The website that serves the feeds and the alerts map: the "feeds.server" setting. */
	public static String server() {
		// Read at each call, so a property set after start-up takes effect on the next load.
		return System.getProperty("feeds.server", "http://www.dfes.wa.gov.au");
	}

	public SharedPreferences preferences() {
		return myContext.getSharedPreferences("dfes_preferences", Context.MODE_PRIVATE);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public void registerMainActivity(MainActivity activity) {
		myMainActivity = activity;
	}

	public int getMessageCount(Store store) {
		return myMessages.get(store).size();
	}

	public List<Message> getMessages(Store store) {
		// The live list; update puts in a new list rather than changing this one, so a list
		// obtained earlier keeps the old messages.
		return myMessages.get(store);
	}

	public Message getMessage(Store store, int position) {
		return myMessages.get(store).get(position);
	}

	public Location getLocation() {
		return myLocation;
	}

	public void setLocation(Location location) {
		myLocation = location;
	}

	/** Downloads every store's feed in the background; notify posts a notification per new message. */
	public void loadFeeds(boolean notify) {
		for (Store store : Store.values()) {
			// Each store gets its own task, so one failing feed does not stop the others; ALERTS,
			// for example, fetches server() followed by /feeds/alerts.xml.
			new FeedTask(store, notify).execute(server() + "/feeds/" + store.fileName());
		}
	}

	/** Writes each store's last good feed body to a file of its own. */
	public void writeCache(Context context) {
		for (Map.Entry<Store, String> entry : myBodies.entrySet()) {
			// A failure on one store is logged and the loop moves on to the next.
			try (FileOutputStream out = context.openFileOutput(entry.getKey().fileName(), Context.MODE_PRIVATE)) {
				out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				Log.e("DFESFeeds", "Could not cache " + entry.getKey(), e);
			}
		}
	}

	public void readCache() {
		for (Store store : Store.values()) {
			try (FileInputStream in = myContext.openFileInput(store.fileName())) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// Parsing comes before both puts, so a missing or unreadable cache file leaves the
				// store's empty list and no body.
				myMessages.put(store, RssParser.parse(body));
				myBodies.put(store, body);
			} catch (Exception e) {
				Log.i("DFESFeeds", "No cache for " + store);
			}
		}
	}

	public void readMessagesFromDb() {
		// Adds to the sets rather than replacing them, so marks made before this call stay.
		myReadChecksums.addAll(myDb.readColumn("read_items", "checksum"));
		myIgnoredIds.addAll(myDb.readColumn("ignored_items", "id"));
	}

	public void markRead(String id, String checksum) {
		// Keyed by checksum, so once an item's title, description or date changes it counts as
		// unread again.
		myReadChecksums.add(checksum);
		myDb.markRead(id, checksum);
	}

	public boolean wasRead(String checksum) {
		return myReadChecksums.contains(checksum);
	}

	/**
	 * Keyed by id, so ignoring an item holds across edits to its text.
	 */
	public boolean isIgnored(String id) {
		return myIgnoredIds.contains(id);
	}

	public void ignoreUpdates(String id) {
		myIgnoredIds.add(id);
		myDb.setIgnored(id, true);
	}

	public void receiveUpdates(String id) {
		myIgnoredIds.remove(id);
		myDb.setIgnored(id, false);
	}

	private void update(Store store, String body, List<Message> messages, boolean notify) {
		// Checksums of the list about to be replaced, taken before the put, so only items that are
		// new or changed since the last load can notify.
		Set<String> known = new HashSet<String>();
		for (Message old : myMessages.get(store)) {
			known.add(old.getChecksum());
		}
		myMessages.put(store, messages);
		myBodies.put(store, body);
		if (notify) {
			// Location.distanceTo gives metres, so the setting is read as metres; 0 or less, or no
			// known location, turns the distance filter off. With 5000, an item 11 km away is not
			// notified.
			long distance = Long.parseLong(preferences().getString("pref_notif_distance", "0"));
			NotificationManager nm = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Message msg : messages) {
				if (!known.contains(msg.getChecksum()) && !wasRead(msg.getChecksum()) && !isIgnored(msg.getId())
						&& (myLocation == null || distance <= 0 || myLocation.distanceTo(msg.getLocation()) <= distance)) {
					Notification n = new Notification.Builder(myContext).setSmallIcon(R.drawable.notif_icon)
							.setContentTitle(msg.getTitle()).build();
					// The id's hash is the notification id, so a later change to the same item
					// replaces its notification instead of adding one.
					nm.notify(msg.getId().hashCode(), n);
				}
			}
		}
		if (myMainActivity != null) {
			// Called after the swap so the screen reads the new list.
			myMainActivity.feedUpdated(store);
		}
	}

	private class FeedTask extends AsyncTask<String, Void, List<Message>> {
		private final Store myStore;
		private final boolean myNotify;
		/**
		 * Set by doInBackground and passed to update by onPostExecute, so the cache receives the
		 * exact body that parsed.
		 */
		private String myBody = null;

		FeedTask(Store store, boolean notify) {
			myStore = store;
			myNotify = notify;
		}

		@Override
		protected List<Message> doInBackground(String... urls) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(urls[0]));
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// A non-200 status becomes an exception so it takes the same null path as a
					// network or parse failure.
					throw new java.io.IOException("HTTP " + response.getStatusLine());
				}
				myBody = EntityUtils.toString(response.getEntity(), "UTF-8");
				return RssParser.parse(myBody);
			} catch (Exception e) {
				Log.w("DFESFeeds", "Could not load " + urls[0] + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Message> messages) {
			// A failed download leaves the store as it was
			if (messages != null) {
				update(myStore, myBody, messages, myNotify);
			}
		}
	}
}
