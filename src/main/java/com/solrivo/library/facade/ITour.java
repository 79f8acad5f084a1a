/*
 * The tour model: a list of POIs that can be added, removed and found by id or trigger, with a
 * first POI to start from. loadTriggerData reads trigger data from a stream, and getTD returns
 * trigger data. Orientation and size preferences are resolved per POI, with a landscape flag
 * choosing between size values. The remaining getters expose server, Wi-Fi, GPS, scanner, build
 * and debug settings, and resetVisited resets visit state for the tour.
 */
package com.solrivo.library.facade;

import com.solrivo.library.models.Poi;
import com.solrivo.library.models.zDebugInfo;
import com.solrivo.zloc.dataModel.TriggerData;

import java.io.InputStream;
import java.util.ArrayList;

public interface ITour {
	public enum _orientation { none, portrait, landscape, preferred, free };
	
	void loadTriggerData(InputStream is) throws Exception;
	IPoi getFirstPOI();
	
	IPoi FindPoiByTrigger(String trigger);
	_orientation getPreferredOrientation(IPoi poi);
	int getPreferredWidth(boolean landscape, IPoi poi);
	int getPreferredHeight(boolean landscape, IPoi poi);
	
	void addPoi(Poi poi);
	void removePoi(Poi poi);
	
	IPoi getPOI(String poiId);
	/**
	 * Properties 
	 */
	boolean getUseGpsAccuracy();
	boolean getShowGpsFlag();
	String getServerWifiSsid();
	String getServerWifiPassword();
	String getServerUpdaterUrl();
	String getBuild();
	String getServerSurveyUrl();
	String getEventUrl();	
	ArrayList<Poi> getPOIs();
	double getWifiEcDistanceMax();
	int getSize();
	int getScannerMask();
	zDebugInfo getDebug();
	TriggerData getTD();

	void resetVisited();
}
