/*
 * Static helpers for headings and for distances between coordinates; FindTrigger uses
 * isBearinginRange.
 */
package com.solrivo.zloc.tpScanner;

import android.location.Location;

import com.solrivo.zloc.dataModel.datum;

public class gpsUtils {
	private gpsUtils() {
	}

	public static boolean isBearinginRange(double bearing, double target, double arc) {
		// A value of -1000 on either side means no heading, and the test then passes.
		if (bearing == -1000 || target == -1000)
			return true; // nodata available so bearing is not relevant
		else
			return Math.abs(gpsUtils.getArc(bearing, target)) < arc;
	}

	public static double getArc(double a1, double a2) {
		// atan2 of the sine and cosine wraps the difference into -180..180; for example, 350 minus
		// 10 is 340, which is returned as -20.
		double r_ang = Math.toRadians(a1 - a2);
		double ang = Math.atan2(Math.sin(r_ang), Math.cos(r_ang));
		return Math.toDegrees(ang);
	}

	/**
	 * Spherical law of cosines, using a radius of 6366000 m and double precision.
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double pk = 180 / Math.PI;

		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		// min(1, ...) keeps a sum rounded above 1 from making acos return NaN.
		double tt = Math.acos(Math.min(1, t1 + t2 + t3));

		return 6366000 * tt;
	}

	public static float calcDistance(datum source, datum destination) {

		float[] result = new float[1];
		// Android fills result[0] with the distance in meters.
		Location.distanceBetween(source.getLat(), source.getLng(),
				destination.getLat(), destination.getLng(), result);
		return result[0];
	}

	/**
	 * Maps longitude -180..180 to x 0..756 and latitude 90..-90 to y 0..594, so y grows southward;
	 * x is stored in the lng field and y in the lat field.
	 */
	public static datum ConvertMapToViewCoords(double lng, double lat) {
		double x = 2.1 * (180 + lng);
		double y = 3.3 * (90 - lat);
		datum d = new datum();
		d.setLng(x);
		d.setLat(y);
		return d;
	}

}
