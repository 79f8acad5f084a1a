/*
 * Stores one sensor reading: an id, a time, an address, a signal level, coordinates, a range and a
 * bearing. Simple XML maps all of these to XML, but accuracy stays only in memory. Two accessor
 * pairs alias other fields: the absolute-deviation accessors read and write lat, and the
 * confidence accessors read and write bearing, so setting one overwrites the other.
 */
package com.solrivo.zloc.dataModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class datum
{
	@Attribute(name = "id") String ssid = "";
	@Element(required=false) long time = 0;
	@Element(required=false) String address = "address";
	/**
	 * Signal and bearing default to -1000.0 when the XML omits them.
	 */
	@Element(required=false) double signal = -1000.0;
	@Element(required=false) double lat = 0.0;
	@Element(required=false) double lng = 0.0;
	@Element(required=false) double rng = 0.0;
	@Element(required=false) double bearing = -1000.0;
	
	/**
	 * Not annotated, so it is neither written to nor read from XML; it carries over only through
	 * the copy constructor and its setter.
	 */
	double accuracy;
	
	public datum()
	{
		
	}
	
	/**
	 * Copies every field one by one from the given reading, accuracy included.
	 */
	public datum(datum data) 
	{
		this.time = data.time;
		this.ssid = data.ssid;
		this.address = data.address;
		this.signal = data.signal;
		this.lat = data.lat;
		this.lng = data.lng;
		this.rng = data.rng;
		this.accuracy = data.accuracy;
		this.bearing = data.bearing;
	}

	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public double getLat() {
		return lat;
	}
	
	public double getAbsDev() {
		return lat;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public void setAbsDev(double absDev) {
		this.lat = absDev;
	}
	
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	
	public double getRng() {
		return rng;
	}
	
	public void setRng(double rng) {
		this.rng = rng;
	}

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getSignal() {
		return signal;
	}
	public void setSignal(double signal) {
		this.signal = signal;
	}

	public void setAccuracy(double acc) 
	{
		this.accuracy = acc;
	}

	public double getAccuracy() 
	{
		return accuracy;
	}

	public void setBearing(double bearing) 
	{
		this.bearing = bearing;
	}
	
	public void setConfidence(double confidence) 
	{
		this.bearing = confidence;
	}

	public double getBearing() 
	{
		return bearing;
	}
	
	public double getConfidence() 
	{
		return bearing;
	}
	
}
