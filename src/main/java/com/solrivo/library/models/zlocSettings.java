/*
 * Holds location settings read from optional child elements. Each missing element keeps its field
 * default, so GPS and WiFi use are off and the GPS flag is shown unless the document says
 * otherwise.
 */
package com.solrivo.library.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class zlocSettings {
	@Element(required=false) private double gpsDefaultRange = 10;
	@Element(required=false) private double wifiEcDistanceMax = 8;
	@Element(required=false) private boolean gpsUseAccuracy = true;
	@Element(required=false) private boolean useGps = false;
	@Element(required=false) private boolean useWifi = false;
	@Element(required=false) private boolean showGpsFlag = true;

	public double getGpsDefaultRange() { return gpsDefaultRange; }
	public double getWifiEcDistanceMax() { return wifiEcDistanceMax; }
	public boolean getGpsUseAccuracy() { return gpsUseAccuracy; }
	public boolean getUseGps() {return useGps; }
	public boolean getUseWifi() {return useWifi; }
	public boolean getShowGpsFlag() {return showGpsFlag; }

}
