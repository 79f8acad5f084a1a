/*
 * Screen-side hooks the tour drives: orientation, GPS flag, power activity, loading a POI with or
 * without a new activity, starting the tour, finding a hotspot and X/Y scale.
 */
package com.solrivo.library.facade;

public interface ITourActivity {
	void setOrientation(IPoi poi);  
	void turnOnGpsFlag();  
	void turnOffGpsFlag();  
	void loadPowerActivity(); 
	
	void loadPoi(IPoi poi, boolean createActivity);  
	void startTour() throws Exception; 
	Object getHotspot(IPoi poi, String hs_Id);  
	float getScaleX(); 
	float getScaleY();
}
