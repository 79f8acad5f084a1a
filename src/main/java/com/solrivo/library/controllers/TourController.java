/*
 * Acts as a single shared tour controller. It loads a tour and its trigger data through
 * ResourceManager with Simple XML, runs a ZTriggerScanner whose trigger hits become POI loads on
 * the ITourActivity, and keeps a variable map used to expand $(NAME) placeholders in strings.
 * loadPOIs must run before any method that reads tour, and startZLoc must run before the
 * scanner-backed calls (bearing, timers, zlocControl, activateTrigger), because those read fields
 * that these two methods set. setTOUR starts a new visit record, and addEvent appends events to it
 * and writes them out unless the app is a store build. The parent activity set in startZLoc also
 * backs the preference-based counter and the persisted variables.
 */
package com.solrivo.library.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.solrivo.library.ZLIB;
import com.solrivo.library.event.event;
import com.solrivo.library.event.visit;
import com.solrivo.library.facade.IAction;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITour;
import com.solrivo.library.facade.ITourActivity;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.models.Survey;
import com.solrivo.library.models.Tour;
import com.solrivo.library.models.zDebugInfo;
import com.solrivo.zloc.ZLOC;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.trigger;
import com.solrivo.zloc.tpScanner.ICB;
import com.solrivo.zloc.tpScanner.TriggerScanner;
import com.solrivo.zloc.tpScanner._triggerData;
import com.solrivo.zloc.tpScanner.gpsUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TourController implements ITourController {

	@Override
	public void saveVariables(Bundle outState) {
		// Only String values are saved, as two lists paired by index, so Date variables such as
		// timer targets are lost across a save and restore.
		ArrayList<String> vn = new ArrayList<String>();
		ArrayList<String> vv = new ArrayList<String>();
		
		for (Map.Entry<String, Object> s : variableList.entrySet()) {
			if(s.getValue() instanceof String) {
				vn.add(s.getKey());
				vv.add((String)s.getValue());
			}
		}
		
		outState.putStringArrayList("VARIABLE_NAMES", vn);
		outState.putStringArrayList("VARIABLE_VALUES", vv);
	}

	@Override
	public void restoreVariables(Bundle inState) {
		// Expects the two lists written by saveVariables, with the name at index i matching the
		// value at index i.
		ArrayList<String> vn = inState.getStringArrayList("VARIABLE_NAMES");
		ArrayList<String> vv = inState.getStringArrayList("VARIABLE_VALUES");
		for(int i=0; i < vn.size(); i++) {
			variableList.put(vn.get(i), vv.get(i));
		}
	}

	@Override
	public boolean addEvent(event evt) {
		// The event is stored in memory before the save, so a failed write still keeps it; save
		// errors are logged and swallowed, which means this always returns true.
		event_store.addEvent(evt);
	    try {
	    	if ( ! solrivoApp.isAppStore())
	    		RM.saveEvents(event_store);
	    } catch (Exception e) {
	        log.error("error saving events", e);
	    }

		return true;
	}

	@Override
	public visit getEvents() {
		return event_store;
	}

	/**
	 * In-memory visit record: setTOUR clears it and tags it, addEvent and incrementTourCounter
	 * append to it, and updateEventData rewrites its device info.
	 */
	private visit event_store;
	
	private static Logger log = LoggerFactory.getLogger(TourController.class); 
	/**
	 * Values are Strings or Dates; getVariable falls back to the language values of the
	 * ResourceManager when a name is absent here.
	 */
	private Map<String,Object> variableList = new HashMap<String,Object>();

	private static ITourController controller = null;
	Context context;
	ITourActivity parent;
	ITour tour = null;

	private ResourceManager RM = null;
	ZTriggerScanner triggerScanner = null;

	private ICB<_triggerData> triggerCBI;

	private String imei, uuid;

	/**
	 * Last requested scanner state, which lets zlocControl call pause or start only when the state
	 * actually changes.
	 */
	private IAction._locationScannerControl zlocStatus = IAction._locationScannerControl.stop;
	private Survey survey;

	private TourController() {
		RM = ResourceManager.getRM();
		event_store = new visit();
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers get one shared instance.
	 */
	public static synchronized ITourController getTourController() {
		if (controller == null) {
			controller = new TourController();
		}

		return controller;
	}

	@Override
	public void stopTour() {
		// After this, the scanner-backed methods need a new startZLoc before use.
		if (triggerScanner != null)
			triggerScanner.uninitSensors();
		triggerScanner = null;
	}

	@Override
	public double getLastBearing() {
		datum d = triggerScanner.getLastPosition();
		if (d == null)
			return -1000.0;
		return d.getBearing();
	}

	@Override
	public void startZLoc(ITourActivity pContext) {
		parent = pContext;
		// The mask bits choose which sensors the scanner initializes; getUsingWiFi tests the
		// SENSOR_WIFI bit of this same mask.
		int mask = tour.getScannerMask();
		triggerScanner = new ZTriggerScanner(pContext);
		triggerScanner.wifiSetEcDistMax(tour.getWifiEcDistanceMax());
		triggerScanner.setGpsUseAccuracy(tour.getUseGpsAccuracy());

		triggerCBI = new _triggerCBI(pContext);
		triggerScanner.initSensors(mask, tour.getTD(), triggerCBI);
		// Reset to stop so that the first zlocControl(start) passes its change check and starts
		// scanning.
		zlocStatus  = IAction._locationScannerControl.stop; 
	}

	@Override
	public zDebugInfo getDebug() {
		// Null-safe so it can be called before loadPOIs.
		return (tour == null ? null : tour.getDebug());
	}

	public String getLanguage() {
		return RM.getLanguage();
	}

	@Override
	public ITour getTour() {
		return tour;
	}

	@Override
	public Survey getSurvey() {
		return survey;
	}
	
	@Override
	public void setLanguage(String pLanguageCode) {
		RM.setLanguage(pLanguageCode);
		addEvent(event.createVariable_Event("Language", pLanguageCode));
	}

	@Override
	public void loadPOIs() throws Exception  {
		Serializer s = new Persister();
		InputStream is = null;

		// tour.xml is parsed first because the trigger file is loaded into that Tour object. Each
		// step logs and rethrows, and always closes its stream; if only the second step fails,
		// tour stays set without trigger data.
		try {
			is = RM.getTourFile();
			tour = s.read(Tour.class, is);
		} catch (Exception e) {
			log.error("Tourcontroller error loading tour.xml", e);

			throw e;
		} finally {
			IOUtils.closeQuietly(is);
		}
		try {
			is = RM.getTriggerFile();
			tour.loadTriggerData(is);
		} catch(Exception e) {
			log.error("TourController,loadPois error loading trigger.xml", e);
			throw e;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	@Override
	public boolean loadSurvey() {
		boolean loaded = false;
		Serializer s = new Persister();
		InputStream is = null;

		// Errors are logged and reported as false; if reading throws, survey keeps whatever an
		// earlier call loaded.
		try {
			is = RM.getSurveyFile();
			survey = s.read(Survey.class, is);

			if (survey != null)
				loaded = true;
		} catch (Exception e) {
			log.error("loadSurvey Exception ", e);
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
		return loaded;
	}

	@Override
	public IPoi getFirstPOI() {
		return tour.getFirstPOI();
	}

	@Override
	public IPoi getPOI(String id) {
		return tour.getPOI(id);
	}

	@Override
	public ZTriggerScanner getTS() {
		return triggerScanner;
	}

	@Override
	public void resetVisited() {
		tour.resetVisited();
	}
		
	@Override
	public void setTOUR(String sTour, String imei) {
		// Each new visit gets a fresh random uuid; the build fields stay empty until
		// updateEventData fills them once the tour is loaded.
		this.uuid = UUID.randomUUID().toString();
		this.imei = imei;

		event_store.clear();
		event_store.setTour(sTour);
		event_store.setDevice(imei, uuid, "", "", solrivoApp.VERSION(), ZLIB.VERSION(), ZLOC.VERSION());

		if (variableList != null)
			variableList.clear();
		// The logs directory and backups of earlier surveys and events are prepared as part of
		// starting the new visit.
		RM.createLogsDir();
		RM.backupSurveys();
		RM.backupEvents();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Refusing to clone keeps the controller a single instance.
		throw new CloneNotSupportedException();    
	}

	@Override
	public int getPreferredWidth(boolean isLandscape, IPoi poi) {
		return tour.getPreferredWidth(isLandscape, poi);
	}

	@Override
	public int getPreferredHeight(boolean isLandscape, IPoi poi) {
		return tour.getPreferredHeight(isLandscape, poi);
	}

	@Override
	public ITour._orientation getPreferredOrientation(IPoi poi) {
		return tour.getPreferredOrientation(poi);
	}

	@Override
	public Date getVariableDate(String variable) {
		// The cast throws ClassCastException if the variable holds a String instead of a Date.
		return (Date)getVariable(variable);
	}

	@Override
	public String getVariableString(String variable) {
		return (String)getVariable(variable);
	}

	@Override
	public Object getVariable(String variable) {
		Object o = null;
		if (variableList != null) {
			o = variableList.get(variable);
		}

		// A stored variable takes precedence, so tour variables can override a language value with
		// the same name.
		return o == null ? RM.getLangValue(variable) : o;
	}

	private void _putVariable(String variable, Object o) {
		variableList.put(variable, o);
	}

	@Override
	public void putVariable(String variable, Date t) {
		_putVariable(variable, t);
	}

	@Override
	public void putVariable(String name, String value) {
		_putVariable(name, value);
	}

	@Override
	public void addTimer(String variable) {
		// The Date must have been set with putVariable(String, Date); the scanner receives its
		// epoch milliseconds.
		Date d = getVariableDate(variable);
		triggerScanner.addTimer(variable, d.getTime());
	}

	@Override
	public void removeTimer(String name) {
		triggerScanner.removeTimer(name);
	}

	@Override
	public String expandVariables(String str) {
		String retStr = __expandVariables(str);
		// __expandVariables returns null when no complete placeholder is found, and then the input
		// is returned unchanged.
		return ((retStr == null) ? str : retStr);
	}

	private String __expandVariables(String string) {
		int start = -1, end = -1;
		if (string == null)
			return string;
		// Anything shorter than "$()" cannot hold a placeholder and is returned as it is.
		if (string.length() < 3) {
			return string;
		}

		// Each call handles only the first placeholder; the recursion below handles the rest.
		start = string.indexOf("$(");
		if (start == -1) {
			return null;
		}

		end = string.indexOf(")", start);
		if (end == -1) {
			return null;
		}

		// For example, "Hi $(name)!" gives strvar "name".
		String strvar = string.substring(start + 2, end);
		String strreplace = "";
		if (strvar.equals("TIME")) {
			SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
			strreplace = fmt.format(Calendar.getInstance().getTime());
		} else if (strvar.equals("GPS")) { 
			// Needs a started scanner; without a fix, a fixed zero latitude text is used.
			datum d = triggerScanner.getLastPosition();
			if (d != null) {
				strreplace = String.format("lat: %.8f;\n lng: %.8f;\n bearing: %.2f;\n Accuracy: %.2f", 
						           d.getLat(), d.getLng(), d.getBearing(), d.getAccuracy());
			} else {
				strreplace = String.format("lat: 0.00000000000000000000");
			}
		} else {
			// Any other name goes through getVariable: a Date becomes a countdown, a String is
			// used as it is, and anything else becomes empty.
			Object o = getVariable(strvar);
			if (o instanceof Date) {
				Date t = (Date)o, 
				     now = Calendar.getInstance().getTime();

				// Time remaining until t: for example, 3725000 ms gives 3725 s, then hours 1
				// leaves 125 s, then minutes 2 leaves 5 s, giving "01:02:05". A time in the past
				// gives "".
				long elapsed = t.getTime() - now.getTime();
				if (elapsed >= 0) {
					int seconds, minutes, hours;
					seconds = (int)(elapsed / 1000);
					hours = seconds / 3600;
					seconds -= hours * 3600;
					minutes = seconds / 60;
					seconds -= minutes * 60;


					strreplace = String.format("%02d:%02d:%02d", hours, minutes, seconds);
				} else {
					strreplace = "";
				}
			} else if (o instanceof String) {
				strreplace = (String)o;
			}
		}

		// Every occurrence of this exact placeholder is replaced before recursing, and
		// placeholders inside a substituted value are expanded too; when the recursion finds
		// nothing more, s1 is the result.
		String s1 = string.replace("$(" + strvar + ")", strreplace);
		String r1 = __expandVariables(s1);
		return (r1 != null) ? r1 : s1;
	}

	@Override
	public void activateTrigger(String n) {
		triggerScanner.activateTrigger(n);
	}

	@Override
	public trigger.TriggerTypes getTriggerType(String trigger) {
		return triggerScanner.getTriggerType(trigger);
	}

	@Override
	public datum getTriggerDatum(String trigger) {
		return triggerScanner.getTriggerDatum(trigger);
	}

	@Override
	public void zlocControl(IAction._locationScannerControl zlocControl) {
		// Stop pauses only if not already stopped. Start on a WiFi tour goes through turnOnWifi,
		// which may delay the scan until WiFi is on. The status is recorded for every value,
		// including the default case.
		switch (zlocControl) {
		case stop:
			if (zlocStatus != IAction._locationScannerControl.stop)
				triggerScanner.pauseTriggerScan();
			break;
		case start:
			if (zlocStatus != IAction._locationScannerControl.start) {
				if (getUsingWiFi()) {
					turnOnWifi();
				} else {
					triggerScanner.startTriggerScan();
				}				
			}
			break;
		default:
			break;
		}
		zlocStatus  = zlocControl;
	}

	@Override
	public boolean getUsingWiFi() {
		return ((tour.getScannerMask() & TriggerScanner.SENSOR_WIFI) == TriggerScanner.SENSOR_WIFI);
	}

	private void turnOnWifi() {
		// parent must be an Activity, which holds when the ITourActivity given to startZLoc is
		// one.
		final Activity a = (Activity)parent;
		final WifiManager wifi = (WifiManager)a.getSystemService(Context.WIFI_SERVICE);

		if (wifi.isWifiEnabled()) {
			triggerScanner.startTriggerScan();
		} else {
			ProgressDialog loadingDialog;
			// The dialog stays up until the receiver sees WiFi enabled.
			loadingDialog = ProgressDialog.show(a, "LOADING", "Please wait...", true);
			loadingDialog.show();

			IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

			a.registerReceiver(new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context arg0, Intent intent)
				{                   
					if(!intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
					{
						return;
					}

					// Intermediate states such as enabling are ignored. On ENABLED the receiver
					// unregisters itself so it runs once, disables every configured network,
					// starts the scan and dismisses the dialog.
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					if (wifiState == WifiManager.WIFI_STATE_ENABLED)
					{
						a.unregisterReceiver(this);
						List<WifiConfiguration> configs = wifi.getConfiguredNetworks() ;
						for (WifiConfiguration config :configs){
							wifi.disableNetwork(config.networkId) ;     
						} 
						triggerScanner.startTriggerScan();
						loadingDialog.dismiss();                    }
				}
			}, filter);      

			// WiFi is enabled only after the receiver is registered, so the enabled broadcast
			// cannot be missed.
			wifi.setWifiEnabled(true);
		}
	}

	@Override
	public String getBasePath() {
		return RM.getBasePath();
	}

	@Override
	public String getServerUpdaterUrl() {
		return tour.getServerUpdaterUrl();
	}

	@Override
	public String getSurveyUrl() {
		return tour.getServerSurveyUrl();
	}
	
	@Override
	public String getEventUrl() {
		return tour.getEventUrl();
	}

	/**
	 * Scanner callback that turns a trigger hit into a POI load; synchronized so hits are handled
	 * one at a time, and a return of true means the hit was accepted.
	 */
	class _triggerCBI implements ICB<_triggerData> {
		ITourActivity pContext;

		public _triggerCBI(ITourActivity pContext) {
			this.pContext = pContext;
		}

		@Override
		public synchronized  boolean callback(_triggerData data, int msg) {
			IPoi poi; 
			switch(msg){
			// entry event
			case TriggerScanner.MSG_COIN_TPS_INITIALIZED: return true;
			// trigger callback event
			case TriggerScanner.MSG_COIN_TPS_TRIGGER_FOUND:
				// Any GPS hit clears the activity's GPS flag, even one that is later rejected or
				// matches no POI.
				if (data.getSensorID() == TriggerScanner.SENSOR_GPS) {
					this.pContext.turnOffGpsFlag();
				}
				if ((poi = tour.FindPoiByTrigger(data.getTriggerID())) != null) {
					if (data.getSensorID() == TriggerScanner.SENSOR_GPS) {
						float b = poi.getBearing();
						// A POI bearing of -1000 means no bearing check. Otherwise the current
						// bearing is tested against the POI bearing with gpsUtils.isBearinginRange
						// and a tolerance of 90.0; a missing fix lets the hit through.
						if (b !=  -1000) {
							datum d = triggerScanner.getLastPosition();
							if (d != null && !gpsUtils.isBearinginRange(d.getBearing(), b, 90.0)) {
								return false;
							}
						}
					}
					// The visited status advances before the activity loads the POI.
					poi.advanceVisitedStatus();
					pContext.loadPoi(poi, true);
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
	}
	
	@Override
	public String getServerWifiSsid() {
		return tour.getServerWifiSsid();
	}

	@Override
	public String getServerWifiPassword() {
		return tour.getServerWifiPassword();
	}
	
	@Override
	public String getZtriggerBuild() {
		// Requires trigger data loaded by loadPOIs.
		return tour.getTD().getBuild();
	}

	@Override
	public String getImei() {
		return imei;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void incrementTourCounter(String startTour) {
		Activity a = (Activity) parent;
		SharedPreferences settings = a.getPreferences(Activity.MODE_PRIVATE);
		// The count lives in the activity's private preferences and rises by one per tour start,
		// so the first start stores 1.
		int counter = settings.getInt("tourCounter", 0);
		counter++;

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("tourCounter", counter);
		editor.commit();
		
		putVariable("POSTSTATS", "true");
		// Added straight to the store, so unlike addEvent this does not write the events out.
		event_store.addEvent(event.startTour_Event(startTour, counter));
	}

	@Override
	public void updateEventData() {
		// controller is this same singleton; the tour and trigger builds are filled in here once
		// loadPOIs has run.
		event_store.setDevice(imei, uuid, controller.getTour().getBuild(), 
				controller.getZtriggerBuild(), 
				solrivoApp.VERSION(),
				ZLIB.VERSION(),
				ZLOC.VERSION());
	}
	
	@Override
	public void persistVariable(String name, String value) {
		Activity a = (Activity) parent;
		SharedPreferences settings = a.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The key has no separator between app name and variable name. For example, app "SOLRIVO"
		// with name "lang" gives "solrivo.SOLRIVOlang".
		editor.putString("solrivo." + solrivoApp.getAppName() + name, value);
		editor.commit();
	}

	@Override
	public String restoreVariable(String name, String defVal) {
		Activity a = (Activity) parent;
		SharedPreferences settings = a.getPreferences(Activity.MODE_PRIVATE);
		// Returns defVal when the name was never persisted under the current app name.
		return settings.getString("solrivo." + solrivoApp.getAppName() + name, defVal);
	}
}
