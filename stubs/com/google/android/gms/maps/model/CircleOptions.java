/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng myCenter;
	private double myRadius;

	public CircleOptions center(LatLng center) {
		myCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		myRadius = radius;
		return this;
	}

	/**
	 * Stroke and fill settings are dropped here, while the library keeps them.
	 */
	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public LatLng getCenter() {
		return myCenter;
	}

	public double getRadius() {
		return myRadius;
	}
}
