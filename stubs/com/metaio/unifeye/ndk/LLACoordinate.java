/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): latitude,
 * longitude, altitude and accuracy, only kept. */
package com.metaio.unifeye.ndk;

public class LLACoordinate {

	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final double accuracy;

	public LLACoordinate(double latitude, double longitude, double altitude, double accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	/** Frees nothing: there is no native side. */
	public void delete() {
	}
}
