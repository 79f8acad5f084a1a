/*
 * Map settings: type, zoom level and control, my-location display, a GPS location, and a ground
 * overlay with getGoNEGps and getGoSWGps strings.
 */
package com.solrivo.library.facade;

public interface ImapAttributes {
	public enum _mapType {
		hybrid, none, normal, satellite, terrain
	}
	
	_mapType getMapType();
	boolean getShowZoom();
	boolean getShowMyLocation();
	String getGpsLocation();
	float getZoom();
	String getGroundOverlay();
	String getGoNEGps();
	String getGoSWGps();
}
