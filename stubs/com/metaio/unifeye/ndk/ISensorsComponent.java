/* Stand-in for the Metaio Unifeye AR SDK (outside code that cannot be had here): what the SDK takes
 * as its sensor source, with the sensor flags. */
package com.metaio.unifeye.ndk;

public interface ISensorsComponent {

	int SENSOR_NONE = 0;
	int SENSOR_LOCATION = 1;
	int SENSOR_ACCELEROMETER = 2;
	int SENSOR_ORIENTATION = 4;
	int SENSOR_ALL = SENSOR_LOCATION | SENSOR_ACCELEROMETER | SENSOR_ORIENTATION;
}
