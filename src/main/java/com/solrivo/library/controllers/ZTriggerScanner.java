/*
 * Extends TriggerScanner with queries over the loaded trigger points and with the controls
 * TourController calls: firing a trigger by hand, looking up trigger types and first datums,
 * computing WiFi K, and reading the active and paused flags. A manual activation goes through the
 * same callback as a real scanner hit.
 */
package com.solrivo.library.controllers;

import android.content.Context;

import com.solrivo.library.facade.ITourActivity;
import com.solrivo.zloc.dataModel.TriggerData;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.sensorData;
import com.solrivo.zloc.dataModel.trigger;
import com.solrivo.zloc.dataModel.triggerpoint;
import com.solrivo.zloc.tpScanner.FindTrigger;
import com.solrivo.zloc.tpScanner.TriggerScanner;
import com.solrivo.zloc.tpScanner._triggerData;

import java.util.ArrayList;
import java.util.Iterator;

public class ZTriggerScanner extends TriggerScanner {

	public ZTriggerScanner(ITourActivity pContext) {
		super((Context) pContext);
	}

	/**
	 * Only GPS datums with range 0.0 get the default: with rng 30, a datum at 0.0 becomes 30 and
	 * one at 25.0 stays 25.0.
	 */
	public static void setGpsDefaultRange(TriggerData td, double rng) {
		for (triggerpoint ltd : td.triggerPoints) {
			trigger tr = ltd.getData(trigger.TriggerTypes.GPS);
			if (tr != null) {
				for (datum d : tr.getDatums()) {
					if (d.getRng() == 0.0)
						d.setRng(rng);
				}
			}
		}
	}

	public ArrayList<String> getTriggerList() {
		ArrayList<String> retval = new ArrayList<String>();

		for (triggerpoint ltd : td.triggerPoints) {
			retval.add(ltd.getId());
		}
		return retval;
	}

	/**
	 * iPos indexes the order of getTriggerList, which follows td.triggerPoints.
	 */
	public void InitiateTrigger(int iPos) {
		ArrayList<String> as = getTriggerList();
		activateTrigger(as.get(iPos));
	}

	public void activateTrigger(String n) {
		// Reported as a GPS hit, so the callback turns off the GPS flag and applies the bearing
		// check.
		_triggerData td = new _triggerData(SENSOR_GPS, n);
		cbFunc.callback(td, MSG_COIN_TPS_TRIGGER_FOUND);	
	}

	public trigger.TriggerTypes getTriggerType(String triggerId) {
		trigger.TriggerTypes retval = null;

		// GPS is preferred when a point has both kinds; an unknown id, or a point with neither,
		// gives null.
		for (triggerpoint ltd : td.triggerPoints) {
			if (ltd.getId().equals(triggerId)) {
				if (ltd.getData(trigger.TriggerTypes.GPS) != null) {
					retval = trigger.TriggerTypes.GPS;
					break;
				} else if (ltd.getData(trigger.TriggerTypes.WIFI) != null){
					retval = trigger.TriggerTypes.WIFI;
					break;
				}
			}
		}

		return retval;
	}

	public datum getTriggerDatum(String triggerId) {
		datum retval = null;
		// Returns the first datum of the first point with this id, taken from GPS data if present
		// and WiFi otherwise; a point with an empty datum list does not end the search.
		for (triggerpoint ltd : td.triggerPoints) {
			if (ltd.getId().equals(triggerId)) {
				trigger  tr;
				if ((tr = ltd.getData(trigger.TriggerTypes.GPS)) == null) {		
					tr = ltd.getData(trigger.TriggerTypes.WIFI);
				}
				Iterator<datum> iterator = tr.getDatums().iterator();
				if (iterator.hasNext()) {
					retval = iterator.next();
					break;
				}
			}
		}

		return retval;
	}


	public double getTriggerWifiK(String triggerId) {
		sensorData base;
		// K is computed over the window from sample 3 of the reference entry to the last WiFi
		// time. An unknown id, or one without WiFi data, gives 10000000.
		base = wifiData.get("__COIN_WIFI_REF_COUNT__");
		long endTime = base.lastwifitime();
		long startTime = base.gettimeatsample(3);

		// Uses the first point with this id that has WiFi data.
		for (triggerpoint ltd : td.triggerPoints) {
			if (ltd.getId().equals(triggerId) && ltd.getData(trigger.TriggerTypes.WIFI) != null) {
				return FindTrigger.calcK(ltd.getData(trigger.TriggerTypes.WIFI).getDatums(),
						wifiData, 
						startTime,
						endTime, 
						3);
			}
		}
		return 10000000;
	}

	public void setGpsUseAccuracy(boolean useGpsAccuracy) {
		gpsUseAccuracy = useGpsAccuracy;
	}

	public boolean isActive() {
		// True when any sensor is active.
		return sensorActiveFlag != SENSOR_NONE;
	}

	public boolean isPaused() {
		return scanPaused != 0;
 	}
}
