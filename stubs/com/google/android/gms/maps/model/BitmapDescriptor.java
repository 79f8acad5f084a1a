/* Stand-in for the Google Maps Android API (outside code that cannot be had here): wraps a bitmap
 * for a marker or overlay image. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The wrapped bitmap, or null. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
