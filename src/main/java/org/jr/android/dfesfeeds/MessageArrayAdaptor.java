/*
 * Renders each Message as one list row: its title, then the distance from the DataStore's current
 * location when one is known, then the last update date on a second line. A row is bold until the
 * DataStore reports the message's checksum as read or its id as ignored, which is how
 * FeedListActivity shows new or changed items.
 */
package org.jr.android.dfesfeeds;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.gumtreesolutions.android.rss.Message;

public class MessageArrayAdaptor extends ArrayAdapter<Message> {
	/**
	 * The same list given to the superclass; getView indexes it by row position.
	 */
	private final List<Message> myMessages;
	private final Context myContext;

	public MessageArrayAdaptor(Context context, List<Message> messages) {
		super(context, R.layout.row, messages);
		myMessages = messages;
		myContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.row, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);

		// Build up the message text
		Message msg = myMessages.get(position);
		StringBuffer msgText = new StringBuffer();
		msgText.append(msg.getTitle());
		
		// Distance away from current location
		DataStore ds = DataStore.getInstance(getContext());
		Location loc = ds.getLocation();
		if (loc != null) {
			// Metres to the message's location, shown in whole kilometres; for example, 2,600 m
			// gives 2.6 and the text " (3 km away)".
			float distance = loc.distanceTo(msg.getLocation());
			distance = (float) (distance / 1000.0);
			msgText.append(" (" + Math.round(distance) + " km away)");
		}
	
		msgText.append("\n");
		msgText.append("Last updated " + msg.getDate());

		textView.setText(msgText.toString());

		// Decide if it's a new / updated message
		String md5 = msg.getChecksum();
		String id = msg.getId();
		if (ds.wasRead(md5) || ds.isIgnored(id)) {
			textView.setTypeface(Typeface.DEFAULT);
		} else {
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		return rowView;
	}
}
