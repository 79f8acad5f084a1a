/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): a sensors manager
 * that reads no sensor and calls no callback; it only keeps a manually set location. */
package com.metaio.unifeye;

import android.content.Context;

import com.metaio.unifeye.ndk.ISensorsComponent;
import com.metaio.unifeye.ndk.LLACoordinate;
import com.metaio.unifeye.ndk.Vector3d;

public class UnifeyeSensorsManager implements ISensorsComponent {

	public interface Callback {
		void onAccelerometerSensorChanged(Vector3d values);
		void onLocationSensorChanged(LLACoordinate coordinate);
		void onOrientationSensorChanged(Vector3d values);
	}

	private Callback callback;
	private LLACoordinate manualLocation;

	public UnifeyeSensorsManager(Context context) {
	}

	public void registerCallback(Callback callback) {
		this.callback = callback;
	}

	public void start(int sensors) {
	}

	public void stop() {
	}

	public void setManualLocation(LLACoordinate location) {
		manualLocation = location;
	}

	/** The last manually set location, or null. */
	public LLACoordinate getManualLocation() {
		return manualLocation;
	}
}
