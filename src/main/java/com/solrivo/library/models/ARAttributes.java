/*
 * Simple XML model of a hotspot's AR settings, read only through its IARAttributes getters. If
 * arType, licenseCode or trackingData is missing from the element, parsing fails because those
 * attributes are required. Optional attributes that are absent keep their field initializers:
 * accelHighFilter 10000, distanceWeightFactor 100, accelLowFilter 0, accelSamples 0 and
 * orientAlpha 0. Other optional fields are left at 0 or null.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IARAttributes;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ARAttributes")
public class ARAttributes implements IARAttributes {

   	/**
   	 * Because the attribute is required, the constant default only shows in objects that are not
   	 * built by parsing.
   	 */
   	@Attribute(required=true)
    private _arType arType= _arType.constant;
   	@Attribute(required=false)
    private String gpsLocation;
   	@Attribute(required=false)
    private float accelHighFilter = 10000;
    @Attribute(required=false)
    private float accelLowFilter = 0;
   	@Attribute(required=false)
    private int distanceWeightFactor = 100;
   	@Attribute(required=false)
    private int accelSamples = 0;
   	@Attribute(required=false)
    private float orientAlpha = 0;

   	@Attribute(required=true)
   	private String licenseCode;

    //augmented reality
   	@Attribute(required=true)
    private String trackingData;
   	@Attribute(required=false)
    private String movieTexture;
   	@Attribute(required=false)
    private String movieGeometry;
   	/**
   	 * When the movie scale and offset attributes are absent they stay 0f, not 1f as ARLocation's
   	 * scale does.
   	 */
   	@Attribute(required=false)
    private float movieXScale;
   	@Attribute(required=false)
    private float movieYScale;
   	@Attribute(required=false)
    private float movieXOffset;
   	@Attribute(required=false)
   	private float movieYOffset;
    @Attribute(required=false)
    private float movieZOffset;

    public _arType getARType(){
    	return arType;
    }
    public String getGpsLocation(){
    	return gpsLocation;
    }
    
    public float getAccelHighFilter() {
    	return accelHighFilter;
    }
    public float getAccelLowFilter() {
    	return accelLowFilter;
    }
    public int getDistanceWeightFactor() {
    	return distanceWeightFactor;
    }
    public int getAccelSamples() {
    	return accelSamples;
    }
    public float getOrientAlpha() {
    	return orientAlpha;
    }
    public String getLicenseCode(){
    	return licenseCode;
    }
    public String getTrackingData() {
    	return trackingData;
    }
    public String getMovieTexture(){
    	return movieTexture;
    }
    public String getMovieGeometry(){
    	return movieGeometry;
    } 
    public float getMovieXOffset() {
    	return movieXOffset;
    }
    public float getMovieYOffset() {
    	return movieYOffset;
    }
    public float getMovieZOffset() {
    	return movieZOffset;
    }
    public float getMovieXScale() {
    	return movieXScale;
    }
    public float getMovieYScale() {
    	return movieYScale;
    }
    

}
