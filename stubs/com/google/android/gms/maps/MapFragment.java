/*
 * Stand-in for Google Play services, which no registry here serves in the form this app calls and
 * whose host app and map renderer these machines lack. See README.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Its view lists what the map was asked to draw, a line each. */
public class MapFragment extends Fragment {
	private GoogleMap myMap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns a plain TextView, where the library shows a rendered map.
		TextView view = new TextView(inflater.getContext());
		myMap = new GoogleMap(view);
		return view;
	}

	public final GoogleMap getMap() {
		return myMap;
	}
}
