/*
 * Lists the messages of one DataStore store, chosen by the "STORE_ID" extra, which holds a Store
 * constant's name as MainActivity sends it. onCreate resolves the store, sets the screen title and
 * wraps the store's message list in a MessageArrayAdaptor. Tapping a row opens DetailsView for the
 * message at that position and marks it read, and the mark-all action marks every adapter item
 * read. Read state is kept in the DataStore by message id and checksum, so the visible rows are
 * switched from bold to normal directly rather than by reloading the list.
 */
package org.jr.android.dfesfeeds;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.gumtreesolutions.android.rss.Message;

import org.jr.android.dfesfeeds.DataStore.Store;

public class FeedListActivity extends ListActivity {
	
	private Store myStore = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setupActionBar();

		// Get the message posted by the main activity
		try {
			// Store.valueOf turns the name text sent by MainActivity back into the Store constant.
			myStore = Store.valueOf(getIntent().getExtras().getString("STORE_ID"));
		} catch (NullPointerException e) {
			// Intentional pass
		}
		
		switch (myStore) {
		case ALERTS:
			setTitle(R.string.alerts_warnings);
			break;
		case BANS:
			setTitle(R.string.total_fire_bans);
			break;
		case RATINGS:
			setTitle(R.string.fire_danger_ratings);
			break;
		case MEDIA:
			setTitle(R.string.media_releases);
			break;
		}

		loadList(myStore);
	}	

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
			
		case R.id.action_all_read:
			// Marks every item held by the adapter, not just the rows on screen.
			MessageArrayAdaptor adaptor = (MessageArrayAdaptor) this.getListAdapter();
			int size = adaptor.getCount();
			for (int i = 0; i < size; i++) {
				String checksum = adaptor.getItem(i).getChecksum();
				String id = adaptor.getItem(i).getId();
				DataStore.getInstance(getApplicationContext()).markRead(id, checksum);
			}
			
			// Only rows that currently have views are children of the list view, so only those are
			// switched to normal here; other rows take their typeface from the adapter's read
			// check when they are drawn.
			ListView lv = this.getListView();
			int count = lv.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = lv.getChildAt(i);
				TextView tv = (TextView) v.findViewById(R.id.TextView01);
				tv.setTypeface(Typeface.DEFAULT);
			}	
		}
		// Mark-all also reaches this call, so its return value comes from the base implementation.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row position is passed as the store index, so the adapter's rows and the store's
		// entries must share one order.
		displayDetails(DataStore.getInstance(getApplicationContext()).getMessage(myStore, position));
		
		TextView tv = (TextView) v.findViewById(R.id.TextView01);
		
		// Shows the tapped row as read straight away, matching the markRead done in
		// displayDetails.
		tv.setTypeface(Typeface.DEFAULT);
	}

	private void displayDetails(Message message) {
		
		Intent i = new Intent(this, DetailsView.class);
		
		Bundle b = new Bundle();
		b.putString("details", message.getDescription());
		b.putString("item_id", message.getId());
		i.putExtras(b);
		startActivity(i);
		
		// Marked read after the details screen is launched; this checksum is what the adapter's
		// wasRead check looks for later.
		DataStore.getInstance(getApplicationContext()).markRead(message.getId(), message.getChecksum());
	}
	
	private void loadList(Store store) {
		List<Message> values = DataStore.getInstance(getApplicationContext()).getMessages(store);
		MessageArrayAdaptor adapter= new MessageArrayAdaptor(this, values);
		setListAdapter(adapter);
	}
}
