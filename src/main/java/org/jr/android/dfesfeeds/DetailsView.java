/*
 * Shows one feed item's description in a web view and lets the user switch that item between
 * ignoring and receiving updates. The launching intent must carry the "details" text and the
 * "item_id". onCreate stores the id, and the menu code later passes it to the shared DataStore.
 * The two menu items are captured when the menu is built, and updateMenus keeps one of them
 * enabled according to the item's ignored state, checking it again after each toggle.
 */
package org.jr.android.dfesfeeds;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class DetailsView extends Activity {
	
	/**
	 * Item id from the launching intent, used as the key for every ignore and receive lookup or
	 * change in the DataStore.
	 */
	private String myItemId = null;
	private MenuItem myIgnoreMenu = null;
	private MenuItem myReceiveMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		
		Bundle b = getIntent().getExtras();
		String description = b.getString("details");
		myItemId = b.getString("item_id");
		
		WebView view = (WebView) findViewById(R.id.web_view);
		// Round-trips the description through Html, so the web view receives markup produced by
		// Html.toHtml rather than the raw feed text.
		String msg = Html.toHtml(Html.fromHtml(description));
	    
	    view.loadData(msg, "text/html", "UTF-8");
	    
	    Log.d("DFESFeeds", "Viewing message with ID " + myItemId);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_view_menu, menu);
        
        // Relies on the menu resource's order: item 0 is the ignore action and item 1 the receive
        // action, and updateMenus uses these references.
        myIgnoreMenu = menu.getItem(0);
        myReceiveMenu = menu.getItem(1);
		
		updateMenus();
		
		return true;
	}
	
	private void updateMenus() {
		boolean ignore = DataStore.getInstance(getApplicationContext()).isIgnored(myItemId);
		
		// Only one action is enabled at a time: an ignored item offers only receive, any other
		// item only ignore.
		myIgnoreMenu.setEnabled(!ignore);
		myReceiveMenu.setEnabled(ignore);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_ignore_updates:
        	DataStore.getInstance(getApplicationContext()).ignoreUpdates(myItemId);
        	break;
        case R.id.action_receive_updates:
        	DataStore.getInstance(getApplicationContext()).receiveUpdates(myItemId);
        	break;
    	default:
            return super.onOptionsItemSelected(item);
	    }
	    // Reached only after one of the two actions, so the menu reflects the item's new ignored
	    // state.
	    updateMenus();
        return true;            
    }
}
