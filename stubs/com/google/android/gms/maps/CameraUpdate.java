/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
