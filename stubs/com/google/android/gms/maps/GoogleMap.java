/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

/** Writes each marker, circle and camera move as a line of the map fragment's text. */
public final class GoogleMap {
	public interface CancelableCallback {
	}

	private final TextView myView;

	GoogleMap(TextView view) {
		myView = view;
	}

	private void draw(String line) {
		myView.append(line + "\n");
	}

	public void addMarker(MarkerOptions options) {
		String icon = options.getIcon() == null ? "none"
				: myView.getResources().getResourceEntryName(options.getIcon().getResourceId());
		draw("Marker " + options.getTitle() + " | " + options.getSnippet() + " | " + options.getPosition() + " | " + icon);
	}

	public void addCircle(CircleOptions options) {
		draw("Circle " + options.getCenter() + " radius " + options.getRadius());
	}

	/**
	 * Duration and callback are ignored. The library animates over durationMs and then reports to
	 * the callback.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		draw("Camera " + update.target + " zoom " + update.zoom);
	}
}
