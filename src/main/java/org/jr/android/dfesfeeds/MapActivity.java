/*
 * Shows a map of current alerts by downloading the alerts map page from DataStore.server() and
 * turning entries in its script into markers. onCreate starts the download in the background and,
 * if the user asked for it, adds a marker for the user's own position plus a circle at the
 * notification distance. When the page arrives, onPostExecute can first animate the camera to the
 * user. It then places one marker per regex match, titled with the entry's heading, with a
 * distance line when a location is known and an icon chosen from keywords in the entry's icon
 * name. Both steps get the map from the same MapFragment.
 */
package org.jr.android.dfesfeeds;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		DownloadWebPageTask task = new DownloadWebPageTask();
		
		// Only one URL is passed here, although doInBackground would concatenate the responses of
		// several.
		task.execute(new String[] { DataStore.server() + "/alerts/Pages/alertsmap.aspx" });
		
		DataStore ds = DataStore.getInstance(getApplicationContext());
		boolean showUser = ds.preferences().getBoolean("pref_show_user_on_map", false);
		if (showUser) {
			// The preference is stored as text. The parsed value is the circle radius in metres,
			// and the default of 0 means no circle is drawn.
			long notifDistance = Integer.parseInt(ds.preferences().getString("pref_notif_distance", "0"));
			showMyLocation(notifDistance);
		}
	}
	
	public void showMyLocation(long notifDistance) {
		// Show the user location on the map
		DataStore ds = DataStore.getInstance(getApplicationContext());
		Location loc = ds.getLocation();
		Log.i("DFESFeeds", "Showing user location " + loc);
		// Without a known fix nothing is drawn; the location is the one MainActivity passes to the
		// DataStore.
		if (loc != null) {
			BitmapDescriptor png = BitmapDescriptorFactory.fromResource(R.drawable.human);
			
			MarkerOptions markerOptions = new MarkerOptions()
			.position(new LatLng(loc.getLatitude(), loc.getLongitude()))
			.title("My Location")
			.icon(png);
			
			markerOptions.snippet("Location provided by " + loc.getProvider());
			
			// Get map
			GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_id)).getMap();
			mMap.addMarker(markerOptions);
			
			if (notifDistance > 0) {
				// Create circle
				mMap.addCircle(new CircleOptions()
			    	.center(new LatLng(loc.getLatitude(), loc.getLongitude()))
			    	.radius(notifDistance)
			    	.strokeColor(Color.RED)
			    	.strokeWidth(2)
			    	.fillColor(0x10FF0000));
			}
		}
	}

	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Lines are joined without separators, so the page becomes one line, and the pattern's
			// '.' can then match across what were line breaks.
			String response = "";
			for (String url : urls) {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse execute = client.execute(httpGet);
					InputStream content = execute.getEntity().getContent();

					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
					String s = "";
					while ((s = buffer.readLine()) != null) {
						response += s;
					}
					buffer.close();

				} catch (Exception e) {
					// A failed request keeps whatever text was read before the failure; an empty
					// result simply yields no markers.
					e.printStackTrace();
				} finally {
					// The client is shut down for each URL whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			DataStore ds = DataStore.getInstance(getApplicationContext());
			Location currentLoc = ds.getLocation();
			
			// Get map
			GoogleMap mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_id)).getMap();
			
			boolean centerOnUser = ds.preferences().getBoolean("pref_center_on_user", false);
			if (centerOnUser && currentLoc != null) {
				// Zooms to level 8 over 2000 ms, only when the preference is on and a location is
				// known.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude()), 8);
				mMap.animateCamera(center, 2000, null);
			}
			
			// Pull each alert's heading, coordinates and icon out of the map page script
			Pattern pattern = Pattern.compile("'<a href.*?ItemId=(\\d+?)\\\\.*?</a>',\\s+'(.*?)',\\s+([-]?\\d+?\\.\\d+?),\\s+([-]?\\d+?\\.\\d+?),\\s+(\\d+?),\\s+'(.*?)',\\s+'(.*?)'",
					Pattern.CASE_INSENSITIVE);
			
			// Group 1 holds the ItemId digits, 2 the heading, 3 and 4 the latitude and longitude,
			// 5 an integer, 6 the icon name and 7 another quoted field; only groups 2, 3, 4 and 6
			// are used. Coordinates need a decimal point, so "-31.95" matches but a bare "115"
			// makes that entry be skipped.
			Matcher matcher = pattern.matcher(result);
			while (matcher.find()) {
				String heading = matcher.group(2);
				float lat = Float.parseFloat(matcher.group(3));
				float lng = Float.parseFloat(matcher.group(4));
				String icon = matcher.group(6);
				
				// Get distance from user's location
				String distance = null;
				if (currentLoc != null) {
					Location alertLoc = new Location("DFES");
					alertLoc.setLatitude(lat);
					alertLoc.setLongitude(lng);
					
					// Go from metres to km
					float dist = currentLoc.distanceTo(alertLoc) / 1000;
					
					// Rounded to whole kilometres; for example, 12,400 m gives 12.4 and the text
					// "12km away".
					distance = Math.round(dist) + "km away";
				}				
				
            	MarkerOptions markerOptions = new MarkerOptions();
            	markerOptions.position(new LatLng(lat, lng));
            	markerOptions.title(heading);
            	if (distance != null) {
            		markerOptions.snippet(distance);
            	}
            	
            	Log.i("DFESFeeds",  "Icon name is " + icon);
            	
            	// The keyword checks run in order and the first match wins, so an icon name that
            	// holds both "flood" and "fire-watch" gets the flood drawable; a name with none of
            	// the keywords gets the generic incident drawable.
            	int resource_id = 0;
            	
            	if (icon.contains("flood")) {
            		resource_id = R.drawable.flood;
            	} else if (icon.contains("fire-advice")) {
            		resource_id = R.drawable.fire_advice;
            	} else if (icon.contains("fire-allclear")) {
            		resource_id = R.drawable.fire_allclear;
            	} else if (icon.contains("fire-emergency")) {
            		resource_id = R.drawable.fire_emergency;
            	} else if (icon.contains("fire-watch")) {
            		resource_id = R.drawable.fire_watch;
            	} else if (icon.contains("cyclone-blue")) {
            		resource_id = R.drawable.cyclone_blue;
            	} else if (icon.contains("cyclone-red")) {
            		resource_id = R.drawable.cyclone_red;
            	} else if (icon.contains("cyclone-yellow")) {
            		resource_id = R.drawable.cyclone_yellow;
            	} else if (icon.contains("tsunami")) {
            		resource_id = R.drawable.tsunami;
            	} else {
            		resource_id = R.drawable.incident;
            	}
            	
            	Log.i("DFESFeeds", "Icon resource id is " +resource_id);
            	
            	if (resource_id != 0) {
            		BitmapDescriptor png = BitmapDescriptorFactory.fromResource(resource_id);
                	markerOptions.icon(png);
            	}
            	
            	mMap.addMarker(markerOptions);
			}			
		}		
	}	
}
