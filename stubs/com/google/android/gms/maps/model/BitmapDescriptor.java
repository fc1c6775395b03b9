/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int myResourceId;

	BitmapDescriptor(int resourceId) {
		myResourceId = resourceId;
	}

	/**
	 * The library's BitmapDescriptor has no such getter.
	 */
	public int getResourceId() {
		return myResourceId;
	}
}
