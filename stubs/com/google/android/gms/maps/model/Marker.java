/* Stand-in for the Google Maps Android API (outside code that cannot be had here): a marker added
 * to the stand-in map; it keeps its options and can open its info window. Equality is identity. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final MarkerOptions options;
	private final GoogleMap map;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options, GoogleMap map) {
		this.options = options;
		this.map = map;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if(map.isInfoWindowShown(this)) {
			map.hideInfoWindow();
		}
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}
}
