/*
 * Holds one parsed feed item and fixes, once, a hex MD5 checksum of its title, description and
 * date. Callers follow an item across downloads by its id and tell whether its text changed by the
 * checksum; the position stays out of the checksum.
 */
package net.gumtreesolutions.android.rss;

import android.location.Location;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One item of an RSS feed. The checksum covers title, description and date, so an edited item
 * reads as new.
 */
public class Message {
	private final String myTitle;
	private final String myDescription;
	private final String myDate;
	private final String myId;
	private final String myChecksum;
	/**
	 * Owned by this message and filled in the constructor; getLocation hands out this same object.
	 */
	private final Location myLocation = new Location("RSS");

	public Message(String title, String description, String date, String id, double lat, double lng) {
		myTitle = title;
		myDescription = description;
		myDate = date;
		myId = id;
		myLocation.setLatitude(lat);
		myLocation.setLongitude(lng);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5")
					.digest((title + description + date).getBytes(StandardCharsets.UTF_8));
			// Signum 1 makes the digest positive, and the 32-digit zero padding keeps leading zero
			// bytes, so the result is always 32 hex characters.
			myChecksum = String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getTitle() {
		return myTitle;
	}

	public String getDescription() {
		return myDescription;
	}

	public String getDate() {
		return myDate;
	}

	public String getId() {
		return myId;
	}

	public String getChecksum() {
		return myChecksum;
	}

	public Location getLocation() {
		return myLocation;
	}
}
