/*
 * Represents a whole tour read from XML: its pois plus location, server and display settings. Pois
 * are found by id or by trigger, and trigger lookups apply the visit rules in isValidTriggerPOI.
 * Display size and orientation for a poi fall back to the tour-level values wherever the poi
 * leaves them at -1. Trigger data is not part of the XML: loadTriggerData must run before getTD
 * returns anything but null, and it reads locationSettings for the GPS range.
 */
package com.solrivo.library.models;

import com.solrivo.library.controllers.ZTriggerScanner;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITour;
import com.solrivo.zloc.dataModel.TriggerData;
import com.solrivo.zloc.tpScanner.TriggerScanner;

import java.io.InputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="tour")
public class Tour implements ITour {

    @Attribute (name="version",required=false)
	private String build = "solrivo";

    @Element(name="debug",required=false)
    public zDebugInfo debugInfo = null;

    /**
     * Id of the starting poi, looked up by getFirstPOI; defaults to "0".
     */
    @Element(required=false)
	private String firstPOI = "0";

    @ElementList(inline=true)
	private ArrayList<Poi> pois = new ArrayList<Poi> ();

    @Element(required=false)
	private zlocSettings locationSettings;

    @Element(required=false)
	private zServer serverSettings;

    @Element(required=false)
	private int preferredWidth = -1;

    @Element(required=false)
	private int preferredHeight = -1;

    @Element(required=false)
	private _orientation preferredOrientation = _orientation.preferred;


    /**
     * Not serialised; filled only by loadTriggerData.
     */
    private TriggerData td;


    public Tour() {
	}

	@Override
    public IPoi getFirstPOI() {
		return getPOI(firstPOI);
	}

	@Override
    public IPoi FindPoiByTrigger(String trigger) {
		// Returns the first poi in list order that carries the trigger and passes the visit rules;
		// later matches are never reached.
		for (Poi poi:pois) {
			if (poi.containsTrigger(trigger) &&
				isValidTriggerPOI(poi) )
				return poi;
		}
		return null;
	}

	/**
	 * A visited poi is rejected unless revisitable. A poi with no onlyAfter looks up null, which
	 * matches no poi, so it passes. With onlyAfter "A", it passes only once poi A is visited, or
	 * if no poi A exists.
	 */
	private boolean isValidTriggerPOI (IPoi poi) {
		if (poi.getIsVisited() && !poi.getIsRevisitable())
			return false; // Already visitted this POI?
		IPoi checkpoi = getPOI(poi.getOnlyAfter()); // Are we playing dependant POis?
		if (checkpoi == null || checkpoi.getIsVisited())
			return true;
		return false;
	}


    @Override
    public TriggerData getTD() {
		return td;
	}
	
	@Override
    public void loadTriggerData(InputStream is) throws Exception {
		td = TriggerData.Load(is);
		ZTriggerScanner.setGpsDefaultRange(td,locationSettings.getGpsDefaultRange());
	}

	

	@Override
    public zDebugInfo getDebug() {
		return debugInfo;
	}


	@Override
    public void addPoi(Poi pPOI) {
		this.pois.add(pPOI);		
	}


	@Override
    public void removePoi(Poi pPOI) {
		pois.remove(pPOI);
	}


	@Override
    public ArrayList<Poi> getPOIs() {
		return pois;
	}


	@Override
    public int getSize() {
		return pois.size();
	}



	@Override
    public IPoi getPOI(String id) {
		// Compares with getId() on the left, so a null id matches nothing and returns null.
		for (Poi poi : pois  ) {
			if (poi.getId().equals(id))
				return poi;
		}
		return null;
	}


    @Override
    public void resetVisited () {
        // Only pois with allowResetVisited change, since setIsVisited ignores the rest.
        for (IPoi poi : pois) {
            poi.setIsVisited(false);
        }

    }

	
	@Override
    public int getPreferredWidth (boolean isLandscape,IPoi poi) {
		// -1 means unset at both levels. A poi with 480x800 gives 800 in landscape and 480 in
		// portrait; getPreferredHeight mirrors this.
		int w=-1,h=-1; 
		
		if (poi!=null) {
			w = poi.getPreferredWidth();
			h = poi.getPreferredHeight();
		}
		if (w==-1)
			w = preferredWidth;
		if (h==-1)
			h = preferredHeight;
		
		if (isLandscape)
			return Math.max(w,h);
		else
			return Math.min(w,h);
	}

	
	@Override
    public int getPreferredHeight(boolean isLandscape, IPoi poi) {
		int w=-1,h=-1; 
		
		if (poi!=null) {
			w = poi.getPreferredWidth();
			h = poi.getPreferredHeight();
		}
		if (w==-1)
			w = preferredWidth;
		if (h==-1)
			h = preferredHeight;
		
		if (isLandscape)
			return Math.min(w,h);
		else
			return Math.max(w,h);
	}
	
	
	@Override
    public _orientation getPreferredOrientation(IPoi poi) {
		int w=-1,h=-1; 
		
		if (poi!=null) {
			w = poi.getPreferredWidth();
			h = poi.getPreferredHeight();
		}
		if (w==-1)
			w = preferredWidth;
		if (h==-1)
			h = preferredHeight;

		// An explicit tour orientation wins. Otherwise a wider size maps to landscape, so 800x480
		// gives landscape; a square one, like the screen's own, counts as portrait.
		if (preferredOrientation!=_orientation.preferred)
			return preferredOrientation;
		else
			return  (w>h ? _orientation.landscape : _orientation.portrait);

	}


	
	@Override
    public boolean getUseGpsAccuracy() {
		return locationSettings.getGpsUseAccuracy();
	}
	
	@Override
    public boolean getShowGpsFlag() {
		return locationSettings.getShowGpsFlag();
	}
	
	@Override
    public int getScannerMask() {
		// Sensor flags are OR-ed: GPS and Wi-Fi both on give SENSOR_GPS | SENSOR_WIFI, and neither
		// gives 0.
		int mask = 0;
		if (locationSettings.getUseGps())
			mask |= TriggerScanner.SENSOR_GPS;
		if (locationSettings.getUseWifi())
			mask |= TriggerScanner.SENSOR_WIFI;
		return mask;
	}


	@Override
    public String getServerUpdaterUrl() {
		// Null when no server element was read; otherwise the path is appended straight to the
		// address, so any separator must be part of one of the two strings.
		return serverSettings==null ? null:
			   serverSettings.address + serverSettings.updaterUrl;
	}
	
	@Override
    public String getServerSurveyUrl() {
		return serverSettings==null ? null:
			   serverSettings.address + serverSettings.surveyUrl;
	}


	@Override
    public double getWifiEcDistanceMax() {
		return locationSettings.getWifiEcDistanceMax();
	}
	

	@Override
    public String getEventUrl() {
		return serverSettings==null ? null:
		   serverSettings.address + serverSettings.eventUrl;
	}
	
	
	@Override
    public String getServerWifiSsid() {
		return serverSettings==null ? null:serverSettings.wifiSsid;
	}

	@Override
    public String getServerWifiPassword() {
		return serverSettings==null ? null:serverSettings.wifiPassword;
	}

	@Override
    public String getBuild() {
		return build;
	}
}
