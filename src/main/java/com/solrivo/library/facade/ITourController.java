/*
 * Central controller contract tying the tour model, location scanning, events, surveys and
 * variables together. It sets the tour and trigger sources, loads POIs and the survey, maps
 * trigger strings to their datum and type, and activates triggers. Events are added and the visit
 * is available through getEvents. Variables are stored as strings or dates, saved to and restored
 * from an Android Bundle, persisted, and expanded inside strings. Device identity, server and
 * Wi-Fi settings, timers and a tour counter are reached here too.
 */
package com.solrivo.library.facade;

import android.os.Bundle;

import com.solrivo.library.controllers.ZTriggerScanner;
import com.solrivo.library.event.event;
import com.solrivo.library.event.visit;
import com.solrivo.library.models.Survey;
import com.solrivo.library.models.zDebugInfo;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.trigger;

import java.util.Date;

public interface ITourController {
	void startZLoc(ITourActivity mainActivity);
	void setTOUR(String TOUR, String ZTRIGGER);
	boolean addEvent(event anEvent);
	boolean getUsingWiFi();
	String getUuid();
	ZTriggerScanner getTS();
	Survey getSurvey();
	String getZtriggerBuild();
	String getSurveyUrl();
	String getEventUrl();
	visit getEvents();
	double getLastBearing();
	datum getTriggerDatum(String trigger);
	trigger.TriggerTypes getTriggerType(String trigger);
	String getBasePath();
	zDebugInfo getDebug();
	void activateTrigger(String trigger);
	void setLanguage(String lang);
	void zlocControl(IAction._locationScannerControl control);
	void resetVisited();
	void updateEventData();
	void loadPOIs()throws Exception;
	void stopTour();
	IPoi getPOI(String POIid);
	IPoi getFirstPOI();
	ITour getTour();
	boolean loadSurvey();
	ITour._orientation getPreferredOrientation(IPoi poi);
	int getPreferredWidth(boolean landscape, IPoi poi);
	int getPreferredHeight(boolean landscape, IPoi poi);	
	void saveVariables(Bundle savedInstanceState);
	void restoreVariables(Bundle savedInstanceState);
	void putVariable(String varName, Date value);
	void putVariable(String varName, String value);
	void persistVariable(String varName, String value);
	/**
	 * Pairs with persistVariable; defaultValue is returned when nothing was persisted under the
	 * name.
	 */
	String restoreVariable(String persistedVarname,	String defaultValue);
	Object getVariable(String varName);
	String getVariableString(String varName);
	Date getVariableDate(String varName);
	String getImei();  
	String getServerUpdaterUrl();  
	String getServerWifiPassword();  
	String getServerWifiSsid();  
	void addTimer(String name); 
	void removeTimer(String name); 
	void incrementTourCounter(String statPersistenceVarname);
	String expandVariables(String val);
}
