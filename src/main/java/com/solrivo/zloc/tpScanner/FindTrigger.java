/*
 * Matches sensor readings against the trigger points of a TriggerData. The constructor indexes the
 * points once: Bluetooth points by each datum address, and GPS and Wi-Fi points in plain lists.
 * findBT_Trigger counts matching Bluetooth sensors per point across calls until initSearch clears
 * the counts. findGPS_Trigger tests accuracy, bearing and distance, and findWIFI_Trigger picks the
 * point whose stored signals are nearest in Euclidean distance. A hit's id stays in foundTriggerId
 * until another hit replaces it, and debug text goes to the error callback.
 */
package com.solrivo.zloc.tpScanner;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;

import com.solrivo.zloc.dataModel.TriggerData;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.sensorData;
import com.solrivo.zloc.dataModel.trigger;
import com.solrivo.zloc.dataModel.triggerpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Matches sensor readings against the trigger points in td. A hit stores the point's id in
 * foundTriggerId, which getFoundTriggerId() returns.
 */
public class FindTrigger {
	
	/**
	 * Per-point tally for one search. Only findBT_Trigger increments a field here (bt_count), and
	 * initSearch drops every tally.
	 */
	class sensfound{
		int bt_count;
		int wifi_count;
		int gps_count;
	}

	/**
	 * When true, _debugOut also writes each message to the Android log under the tag COIN.
	 */
	boolean showDebugtoLog = false;
	/**
	 * When true, a GPS reading whose accuracy value exceeds a point's range never matches that
	 * point.
	 */
	boolean gpsUseAccuracy = true;

	TriggerData td;
	/**
	 * Maps a Bluetooth address to every trigger point holding a datum with that address; ResortTD
	 * builds it.
	 */
	HashMap<String, LinkedList<triggerpoint>> BTsensorList;
	LinkedList<triggerpoint> GPSsensorList;
	LinkedList<triggerpoint> WIFIsensorList;
	/**
	 * Tallies keyed by trigger point. They persist between findBT_Trigger calls until initSearch
	 * clears them.
	 */
	HashMap<triggerpoint, sensfound> foundBT_TP;
	HashMap<triggerpoint, sensfound> foundWIFI_TP;
	String foundTriggerId = "";

	ICB<String> errCB = null;

	/**
	 * td and its triggerPoints list must be non-null, because ResortTD iterates the list at once.
	 */
	public FindTrigger(TriggerData td, ICB<String> errCB, boolean gpsUSeAccuracy) {
		gpsUseAccuracy = gpsUSeAccuracy;
		_init(td, errCB);
	}

	public FindTrigger(TriggerData td, ICB<String> errCB) {
		_init(td, errCB);
	}

	// --------------------- Utils ----------------------------------------
	private void _debugOut(String str) {
		if (showDebugtoLog)
			Log.d("COIN", str);
		// Every message also goes to errCB with msg 0; TriggerScanner's wrapper turns each one
		// into an MSG_COIN_TPS_ERROR callback.
		if (errCB != null)
			errCB.callback(str, 0);
	}

	protected void _reportLog(final String outFile, final String s) {
		// Each call starts its own thread, which appends one timestamped line to
		// coin/logs/tp/<outFile>.log under external storage; any exception is only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File fo_path = Environment.getExternalStorageDirectory();
					File fo = new File(fo_path, "/coin/logs/tp");
					if (!fo.exists())
						fo.mkdirs();
					fo = new File(fo, "/" + outFile + ".log");
					FileOutputStream fos = new FileOutputStream(fo, true);
					PrintStream ps = new PrintStream(fos);

					String st;
					SimpleDateFormat formatter;
					formatter = new SimpleDateFormat("HH:mm:ss.SSS");
					st = formatter.format(Calendar.getInstance().getTime())
							+ ", " + s;
					Log.v("COIN", st);
					ps.println(st);

					ps.flush();
					ps.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// ----------------------------------------------------

	private void _init(TriggerData td, ICB<String> errCB) {
		this.errCB = errCB;
		this.foundBT_TP = new HashMap<triggerpoint, sensfound>();
		this.foundWIFI_TP = new HashMap<triggerpoint, sensfound>();
		this.td = td;
		// The indexes are built from td only here, so later changes to td.triggerPoints are not
		// seen by the matchers.
		ResortTD();
	}

	public String getFoundTriggerId() {
		return foundTriggerId;
	}

	/**
	 * Rebuilds the three lookups from scratch. A point with two datums sharing an address is
	 * listed twice under that address, and one point may appear in all three lookups.
	 */
	private void ResortTD() {
		BTsensorList = new HashMap<String, LinkedList<triggerpoint>>();
		GPSsensorList = new LinkedList<triggerpoint>();
		WIFIsensorList = new LinkedList<triggerpoint>();

		for (triggerpoint tp : td.triggerPoints) {
			trigger t = tp.getData(trigger.TriggerTypes.BT);
			if (t != null) {
				for (datum d : t.getDatums()) {
					if (BTsensorList.containsKey(d.getAddress()))
						BTsensorList.get(d.getAddress()).add(tp);
					else {
						LinkedList<triggerpoint> ltp = new LinkedList<triggerpoint>();
						ltp.add(tp);
						BTsensorList.put(d.getAddress(), ltp);
					}
				}
			}
			if (tp.getData(trigger.TriggerTypes.GPS) != null)
				GPSsensorList.add(tp);

			if (tp.getData(trigger.TriggerTypes.WIFI) != null)
				WIFIsensorList.add(tp);
		}
	}

	/**
	 * Starts a fresh search by dropping the Bluetooth and Wi-Fi tallies; foundTriggerId keeps its
	 * value.
	 */
	public void initSearch() {
		foundBT_TP.clear();
		foundWIFI_TP.clear();
	}

	/**
	 * Returns true for the first point, in list order, that passes the accuracy, bearing and
	 * distance checks, and stores that point's id.
	 */
	public boolean findGPS_Trigger(datum data) {
		for (triggerpoint tp : GPSsensorList) {
			Location stored_loc = new Location(LocationManager.GPS_PROVIDER);
			Location passed_loc = new Location(LocationManager.GPS_PROVIDER);

			passed_loc.setLatitude(data.getLat());
			passed_loc.setLongitude(data.getLng());

			trigger t = tp.getData(trigger.TriggerTypes.GPS);
			float range = 0f;
			// -1000 means "no bearing", and isBearinginRange accepts it. A trigger with no datums
			// ignores bearing and keeps range at 0.
			double bearing = -1000;
			// Each pass overwrites location, range and bearing, so only the last datum of the
			// point's GPS trigger is used.
			for (datum d : t.getDatums()) {
				stored_loc.setLatitude(d.getLat());
				stored_loc.setLongitude(d.getLng());
				range = (float) d.getRng();
				bearing = d.getBearing();
			}
			
			// if gpsUseAccuracy is set and the accuracy is outside the range
			// then skip this trigger point
			if (!gpsUseAccuracy || !(data.getAccuracy() > range)) {
				// The two headings must differ by less than 90 degrees either way; for example,
				// 350 against 10 differs by 20 and passes.
				if (gpsUtils.isBearinginRange(data.getBearing(), bearing, 90)) {
					// distanceTo returns meters, so range is compared as meters.
					float distto = stored_loc.distanceTo(passed_loc);
					if (distto <= range) {
						foundTriggerId = tp.getId();
						_debugOut("found tp: " + foundTriggerId + " @ " + passed_loc.getLatitude() + ":" + passed_loc.getLongitude() + ":" + passed_loc.getBearing());
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each scanned address is looked up in the index. For every datum with that address whose
	 * stored signal is at most the scanned lastwifi() value, the point's tally rises by one. A
	 * point matches when its tally equals getSensorCount(BT); with 3 sensors, hits in three calls
	 * give 1, 2 and 3, and the third call returns true.
	 */
	public boolean findBT_Trigger(Map<String, sensorData> data) {
		for (String s : data.keySet()) {
			LinkedList<triggerpoint> tpl = BTsensorList.get(s);
			System.out.println(s);
			if (tpl != null) {
				_debugOut("Found potential emmitter " + s);
				// This trigger point has a bt sensor in it!
				for (triggerpoint tp : tpl) {
					for (datum d : tp.getData(trigger.TriggerTypes.BT)
							.getDatums()) {
						if (d.getAddress().equals(s)) {
							_debugOut("Comparing stored " + d.getSsid() + ":"
									+ d.getSignal() + " to scanned "
									+ data.get(s).SSID + ":"
									+ data.get(s).lastwifi());
							System.out.println();
							if (d.getSignal() <= data.get(s).lastwifi()) {
								sensfound sf = foundBT_TP.get(tp);
								if (sf == null) {
									sf = new sensfound();
									foundBT_TP.put(tp, sf);
								}
								sf.bt_count++;
								int sc = tp
										.getSensorCount(trigger.TriggerTypes.BT);
								_debugOut(tp.getId() + ": found " + sf.bt_count
										+ " of " + sc + " sensors");
								if (sf.bt_count == sc) // We found a match!
								{
									foundTriggerId = tp.getId();
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gives the Euclidean distance between a point's stored signals and the nsampleaverage values
	 * for the window. A datum whose address is missing from sd counts as 100 below its stored
	 * signal. For example, stored -60 and -70 with averages -62 and none give sqrt(4 + 10000),
	 * about 100.02.
	 */
	public static double calcK(List<datum> datums, Map<String, sensorData> sd, long startTime, long endTime, int nSamples) {
		double rt = 0;
		for (datum d : datums) {
			double last = -100 + d.getSignal();// BS signal :(
			sensorData s = sd.get(d.getAddress());
			if (s != null)
				last = s.nsampleaverage(startTime, endTime, nSamples);
			rt += Math.pow(last - d.getSignal(), 2);
		}
		return Math.sqrt(rt);

	}

	/**
	 * data must hold the entry keyed __COIN_WIFI_REF_COUNT__, because its times bound the
	 * three-sample window that every point is scored on. A point's own nonzero range overrides
	 * ec_dist_max as its limit, and among points at or under their limit the smallest distance
	 * wins.
	 */
	public boolean findWIFI_Trigger(Map<String, sensorData> data, double ec_dist_max) {
		class tp_result {
			double ec_dist;
		}
		HashMap<triggerpoint, tp_result> inRange = new HashMap<triggerpoint, tp_result>();

		sensorData base = data.get("__COIN_WIFI_REF_COUNT__");
		long endtime = base.lastwifitime();
		long starttime = base.gettimeatsample(3);

		for (triggerpoint tp : WIFIsensorList) {
			double rt = calcK(tp.getData(trigger.TriggerTypes.WIFI).getDatums(), data, starttime, endtime, 3);
			double use_ec_dist = tp.getRange() != 0 ? tp.getRange() : ec_dist_max;
			if (rt <= use_ec_dist) {
				tp_result tpr = new tp_result();
				tpr.ec_dist = rt;
				inRange.put(tp, tpr);
			}
			_debugOut(tp.getId() + ": " + rt);
		}
		double ec_dist = 100000;
		triggerpoint rettp = null;
		// Ties keep whichever point the HashMap iteration reaches first, and a distance of 100000
		// or more can never be picked.
		for (triggerpoint tp : inRange.keySet()) {
			tp_result tpr = inRange.get(tp);

			if (tpr.ec_dist < ec_dist) {
				ec_dist = tpr.ec_dist;
				rettp = tp;
			}
		}
		if (rettp != null) {
			foundTriggerId = rettp.getId();
			return true;
		}
		Log.d("COIN", "==========================================");
		return false;
	}

}
