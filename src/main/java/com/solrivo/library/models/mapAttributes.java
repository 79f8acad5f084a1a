/*
 * Holds the map settings read from a mapAttributes element by Simple XML and exposes them
 * read-only through ImapAttributes. Only gpsLocation and zoom must be present; every other
 * attribute keeps the default assigned to its field when it is absent.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.ImapAttributes;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

// mapAttribute node
@Root(name="mapAttributes")
public class mapAttributes implements ImapAttributes{
	/**
	 * Required: Simple XML fails the whole read if this attribute is missing, so a parsed document
	 * always supplies gpsLocation.
	 */
	@Attribute(required=true)
	private String gpsLocation;
	@Attribute(required=true)
	private float zoom;
	@Attribute(required=false)
	private boolean showMyLocation = false;
	@Attribute(required=false)
	private boolean showZoom = false;
	@Attribute(required=false)
	private _mapType mapType = _mapType.hybrid;
	@Attribute(required=false)
	private String groundOverlay = null;
	@Attribute(required=false)
	private String goSWGps;
	@Attribute(required=false)
	private String goNEGps;
	@Attribute(required=false)
	private float goBearing = 0f;
	
	@Override
	public String getGpsLocation() {
		return gpsLocation;
	}
	
	@Override
	public float getZoom() {
		return zoom;
	}
	
	@Override
	public boolean getShowMyLocation() {
		return showMyLocation;
	}
	
	@Override
	public boolean getShowZoom() {
		return showZoom;
	}
	
	@Override
	public _mapType getMapType() {
		return mapType;
	}

	@Override
	public String getGroundOverlay() {
		return groundOverlay;
	}

	@Override
	public String getGoSWGps() {
		return goSWGps;
	}

	@Override
	public String getGoNEGps() {
		return goNEGps;
	}
}
