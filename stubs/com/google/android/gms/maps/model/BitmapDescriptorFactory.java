/* Stand-in for the Google Maps Android API (outside code that cannot be had here): wraps bitmaps in
 * descriptors. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Wraps a copy of the bitmap, since callers may recycle theirs once the marker is added.
	 * A null or recycled bitmap gives a descriptor holding null.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		Bitmap copy = null;
		if(image != null && !image.isRecycled()) {
			Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
			copy = image.copy(config, false);
		}
		return new BitmapDescriptor(copy);
	}
}
