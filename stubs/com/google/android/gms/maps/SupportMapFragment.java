/* Stand-in for the Google Maps Android API (outside code that cannot be had here): a plain support
 * fragment whose view is a plain FrameLayout holding one GoogleMap; it draws nothing of a real map. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private FrameLayout mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view gets a new, empty map, as a real map view would.
		mapView = new FrameLayout(getActivity());
		map = new GoogleMap();
		map.attach(mapView);
		return mapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(map != null) {
			map.detach();
		}
		mapView = null;
	}

	/** The map, or null while the fragment has no view. */
	public GoogleMap getMap() {
		return mapView == null ? null : map;
	}
}
