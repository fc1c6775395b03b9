/*
 * Acts as the home screen: four buttons open the message stores, one opens the map, and menu items
 * open settings or refresh the feeds, all through the shared DataStore. onCreate first records the
 * update interval and registers this activity with the DataStore. It then loads cached and
 * database messages and labels each button with its store's count. When auto update is off it
 * fetches the feeds itself, and in every case it then requests location and makes sure
 * UpdateService is running. feedUpdated relabels a single button, and location fixes are handed to
 * the DataStore for the list and map screens. onResume compares the interval preference with the
 * value saved in the database and restarts the service when they differ, while onStop writes the
 * cache.
 */
package org.jr.android.dfesfeeds;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.jr.android.dfesfeeds.DataStore.Store;

public class MainActivity extends Activity implements LocationListener {
	
	/**
	 * Set once in onCreate; it decides whether the map button gets a listener or is disabled.
	 */
	private boolean isPlayServicesAvailable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		this.getWindow().setBackgroundDrawableResource(R.drawable.bushfire_01);
		
		final DataStore ds = DataStore.getInstance(this);
		
		// store the update interval in the database so we can detect if it has
		// been changed		
		String intervalStr = ds.preferences().getString("pref_update_interval", "30");
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// Baseline that onResume compares against, to detect an interval changed on the settings
		// screen.
		db.writeData("current_update_interval", intervalStr);
		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext());
		// Any status other than SUCCESS leaves the map button disabled.
		if (status == ConnectionResult.SUCCESS) {
			// Google Play is available
			isPlayServicesAvailable = true;
		}
		
		Button map = (Button) findViewById(R.id.mapImageButton);
		if (isPlayServicesAvailable) {
			map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The map screen downloads its alert page when it opens, so it is not started
					// without a network; a warning dialog is shown instead.
					if (ds.isNetworkAvailable()) {
						Intent i = new Intent(getApplicationContext(), MapActivity.class);						
						startActivity(i);
					} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
			            // Set the message and title
			            alertDialog.setTitle("Warning").setMessage("The network is currently not available! The map cannot be displayed, please try again later.")
			            // Set OK button
			            .setNeutralButton("OK", null)
			            // Show it
			            .show();
					}
				}
			});			
		} else {
			map.setEnabled(false);
		}
				
		Button alert = (Button) findViewById(R.id.alertsImageButton);
		alert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A store with no messages opens nothing; the ratings, bans and media buttons
				// follow the same rule.
				if (ds.getMessageCount(Store.ALERTS) > 0) {
					Intent i = new Intent(getApplicationContext(), FeedListActivity.class);
					// The enum name is sent as text and turned back into a Store by
					// FeedListActivity.
					i.putExtra("STORE_ID", Store.ALERTS.toString());
					startActivity(i);
				}
			}
			
		});
		
		Button ratings = (Button) findViewById(R.id.ratingsImageButton);
		ratings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ds.getMessageCount(Store.RATINGS) > 0) {
					Intent i = new Intent(getApplicationContext(), FeedListActivity.class);
					i.putExtra("STORE_ID", Store.RATINGS.toString());
					startActivity(i);
				}				
			}
			
		});
		
		Button bans = (Button) findViewById(R.id.bansImageButton);
		bans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ds.getMessageCount(Store.BANS) > 0) {
					Intent i = new Intent(getApplicationContext(), FeedListActivity.class);
					i.putExtra("STORE_ID", Store.BANS.toString());
					startActivity(i);
				}				
			}
			
		});
		
		Button media = (Button) findViewById(R.id.mediaImageButton);
		media.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ds.getMessageCount(Store.MEDIA) > 0) {
					Intent i = new Intent(getApplicationContext(), FeedListActivity.class);
					i.putExtra("STORE_ID", Store.MEDIA.toString());
					startActivity(i);
				}				
			}
			
		});
		
		// Done before the cache and database are read and before any feed load below, so the
		// DataStore already holds this activity when loading begins.
		ds.registerMainActivity(this);
		ds.readCache();
		ds.readMessagesFromDb();				
		
		// Labels show the counts just loaded from the cache and the database, before any fresh
		// download.
		updateLabel(R.id.alertsImageButton, R.string.alerts_label_text, ds.getMessageCount(Store.ALERTS));
		updateLabel(R.id.bansImageButton, R.string.fire_bans_label, ds.getMessageCount(Store.BANS));
		updateLabel(R.id.ratingsImageButton, R.string.fire_danger_ratings, ds.getMessageCount(Store.RATINGS));
		updateLabel(R.id.mediaImageButton, R.string.media_releases, ds.getMessageCount(Store.MEDIA));
				
		// The auto update service hasn't loaded data, so we'll do that, and then start the 
		// service
		boolean updates_enabled = ds.preferences().getBoolean("pref_enable_auto_update", false);
		Log.i("DFESFeeds", "Auto update enabled: " + updates_enabled);
		// With auto update off, this is the only place on start where the feeds are fetched.
		if (!updates_enabled) {
			ds.loadFeeds(false);
		}
		
		// Can we register for location?
		locationRequest();
		
		// Make sure the update service is running if it should be
		checkUpdateServiceRunning();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
			
			startActivity(i);
			ret = true;
			break;
		// Refresh reloads the feeds only when the network is up and otherwise shows a warning;
		// either way the item counts as handled.
		case R.id.menu_refresh:
			DataStore ds = DataStore.getInstance(this);
			if (ds.isNetworkAvailable()) {
				ds.loadFeeds(false);	
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
	            // Set the message and title
	            alertDialog.setTitle("Warning").setMessage("The network is currently not available! Please try again later.")
	            // Set OK button
	            .setNeutralButton("OK", null)
	            // Show it
	            .show();
			}			
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	@Override
	protected void onStop() {
		Log.i("DFESFeeds", "onStop called");
		
		// Write out cache
		DataStore ds = DataStore.getInstance(this);
		// Writes the cache on each stop, as the counterpart of readCache in onCreate.
		ds.writeCache(this);
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Location updates were requested in onCreate
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("DFESFeeds", "onSaveInstanceState called");
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("DFESFeeds", "onPause called");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("DFESFeeds", "onResume called");
		
		// Get the update interval
		String intervalStr = DataStore.getInstance(this).preferences().getString("pref_update_interval", "30");
		Log.i("DFESFeeds", "Update interval is " + intervalStr);
		
		// Check if we'd be changing the interval
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		String currentIntervalStr = db.readData("current_update_interval");
		
		// For example, if the setting moved from "30" to "60", the stored "30" differs, so "60" is
		// saved and the service restarted. A null read also counts as a change, because equals
		// returns false for null.
		if (!intervalStr.equals(currentIntervalStr)) {
			Log.i("DFESFeeds", "Update interval changed - restarting update service");
			db.writeData("current_update_interval", intervalStr);
			
			// Stop it, and then it will restart with correct delay
			stopService(new Intent(this, UpdateService.class));
			startService(new Intent(this, UpdateService.class));						
		}
	}
	
	private void locationRequest() {
		// Acquire a reference to the system Location Manager
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// With enabledOnly set to true, getBestProvider returns null when no enabled provider fits
		// the coarse criteria, and then no location is requested at all.
		String provider = lm.getBestProvider(criteria, true);
		if (provider != null) {
			// Seeds the DataStore with the last fix, so distances can be shown before the first
			// update arrives.
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null) {
				Log.i("DFESFeeds", "Got last known location from provider " + provider + ": " + loc);
				DataStore ds = DataStore.getInstance(this);
				ds.setLocation(loc);
			}
			// Updates arrive no more often than every 60000 ms and only after 100 m of movement;
			// onDestroy removes this listener.
			lm.requestLocationUpdates(provider, 60000, 100, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("DFESFeeds", "Received location update");
		DataStore ds = DataStore.getInstance(this);
		ds.setLocation(location);
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	
	private void updateLabel(int buttonId, int stringId, int size) {
		// Appends the count in brackets; for example, a size of 3 adds " (3)" to the resource
		// string.
		String s = getString(stringId) + String.format(" (%d)", size);
		Button b = (Button) findViewById(buttonId);
		b.setText(s);
	}
	
	/**
	 * Recounts only the given store and relabels only its button.
	 */
	public void feedUpdated(Store store) {
		int size = DataStore.getInstance(this).getMessageCount(store);
		switch (store) {
		case ALERTS:
			updateLabel(R.id.alertsImageButton, R.string.alerts_label_text, size);
			break;
		case BANS:
			updateLabel(R.id.bansImageButton, R.string.fire_bans_label, size);
			break;
		case RATINGS:
			updateLabel(R.id.ratingsImageButton, R.string.fire_danger_ratings, size);
			break;
		case MEDIA:
			updateLabel(R.id.mediaImageButton, R.string.media_releases, size);
			break;
		}
	}
	
	private void checkUpdateServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    boolean isRunning = false;
	    
	    // Scans the running services, with Integer.MAX_VALUE as the limit, for one whose class
	    // name is UpdateService.
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (UpdateService.class.getName().equals(service.service.getClassName())) {
	            isRunning = true;
	            break;
	        }
	    }
	    // Starts the service only when it is not found among the running services.
	    if (!isRunning) {
			Context context = getApplicationContext();
			Intent startServiceIntent = new Intent(context, UpdateService.class);
			context.startService(startServiceIntent);
			Log.i("DFESFeeds", "Update service was not running so started it");
	    } else {
			Log.i("DFESFeeds", "Update service is already running");
	    }		
	}
}
