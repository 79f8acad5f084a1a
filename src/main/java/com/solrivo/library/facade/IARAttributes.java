/*
 * Read-only settings for an AR hotspot: tracking mode, accelerometer and orientation filtering, a
 * license code, a movie's texture, geometry, scale and offsets, and GPS or tracking data.
 */
package com.solrivo.library.facade;

public interface IARAttributes {
	public enum _arType {
		fixed, current, constant, markerless
	}
	
	_arType getARType();
	float getAccelLowFilter();
	float getAccelHighFilter();
	float getOrientAlpha();
	int getAccelSamples();
	String getLicenseCode();
	int getDistanceWeightFactor();
	String getMovieTexture();
	String getMovieGeometry();
	float getMovieXScale();
	float getMovieYScale();
	float getMovieZOffset();
	float getMovieXOffset();
	float getMovieYOffset();
	String getGpsLocation();
	String getTrackingData();
}
