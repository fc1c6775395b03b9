/*
 * Reads an RSS body with a namespace-aware pull parser and builds one Message per item element, in
 * document order. Each item's child elements with no namespace or the geo namespace go into a map
 * by local name, and the map becomes a Message when the item closes. The root tag is checked only
 * after the whole body has been read.
 */
package net.gumtreesolutions.android.rss;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns an RSS 2.0 body into Messages, in feed order. Positions come from the W3C geo namespace.
 */
public class RssParser {
	private static final String GEO = "http://www.w3.org/2003/01/geo/wgs84_pos#";

	public static List<Message> parse(String body) throws XmlPullParserException, java.io.IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(body));

		List<Message> messages = new ArrayList<Message>();
		boolean isRss = false;
		Map<String, String> item = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				String ns = parser.getNamespace();
				if (parser.getDepth() == 1) {
					// Depth 1 is the root element, so only the root decides whether the body
					// counts as RSS.
					isRss = "rss".equals(name);
				} else if ("item".equals(name)) {
					item = new HashMap<String, String>();
				} else if (item != null && (ns.isEmpty() || GEO.equals(ns))) {
					// nextText moves on to the element's end tag; a repeated child name overwrites
					// the earlier value.
					item.put(name, parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
				// A guid that is present, even an empty one, wins over link.
				String id = item.containsKey("guid") ? item.get("guid") : item.get("link");
				messages.add(new Message(item.get("title"), item.get("description"), item.get("pubDate"), id,
						number(item.get("lat")), number(item.get("long"))));
				item = null;
			}
		}
		if (!isRss) {
			throw new XmlPullParserException("Not an RSS feed");
		}
		return messages;
	}

	private static double number(String s) {
		// Missing coordinates become 0; text that is not a number throws NumberFormatException out
		// of parse.
		return s == null ? 0 : Double.parseDouble(s);
	}
}
