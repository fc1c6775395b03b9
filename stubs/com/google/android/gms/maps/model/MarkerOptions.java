/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng myPosition;
	private String myTitle;
	private String mySnippet;
	private BitmapDescriptor myIcon;

	public MarkerOptions position(LatLng position) {
		myPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		myTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mySnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		myIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return myPosition;
	}

	public String getTitle() {
		return myTitle;
	}

	public String getSnippet() {
		return mySnippet;
	}

	public BitmapDescriptor getIcon() {
		return myIcon;
	}
}
