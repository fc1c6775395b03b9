/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** The stand-in host is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored. The library checks the device and can return other codes.
		return ConnectionResult.SUCCESS;
	}
}
