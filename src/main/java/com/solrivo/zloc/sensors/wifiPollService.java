/*
 * Wi-Fi polling service: start-scan registers a scan-results receiver and starts a scan, and while
 * repeatScan holds, each handled batch of results starts the next scan. Every batch is merged into
 * a static map keyed by BSSID, which also holds a reference-count entry that gains one sample per
 * batch. The map is sent to clients as MSG_REPORT while reportData is set. Stop-scan unregisters
 * the receiver, unregister ends the rescan chain and reporting, and debug mode writes one line per
 * batch to a timestamped log file.
 */
package com.solrivo.zloc.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.solrivo.zloc.dataModel.sensorData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class wifiPollService extends ASensorService {
	

	/**
	 * resetWifiData replaces this map rather than clearing it, so code still holding the old map
	 * keeps the old contents.
	 */
	static ConcurrentHashMap<String,sensorData> wifiData;
	List<ScanResult> srs;
	WifiManager wifiMan;

	sensorData sensorRefCount;
	/**
	 * regRec tracks whether receiverWifi is registered, so registering and unregistering each
	 * happen once.
	 */
	boolean reportData=true, repeatScan=false,regRec=false;
	String logfile;

	@Override
	public void _startservice() {
		Log.d("COIN","starting wifi");
		repeatScan = false;  
		if (_DEBUG)
		{
			SimpleDateFormat fmt = new SimpleDateFormat("HHmmss.SSS");			
			logfile = "WIFI-TSSG-" + fmt.format(Calendar.getInstance().getTime());
		}
		resetWifiData();
		wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		receiverWifi = new WifiReceiver();
	}

	// fresh map holding only the reference-count pseudo sensor
	private void resetWifiData() {
		wifiData = new ConcurrentHashMap<String,sensorData>();
		sensorRefCount = new sensorData();
		sensorRefCount.SSID="__COIN_WIFI_REF_COUNT__";
		sensorRefCount.BSSID="F0:E1:D2:C3:B4:A5";
		wifiData.put("__COIN_WIFI_REF_COUNT__", sensorRefCount);
	}

	@Override
	public boolean _handleMessage(int iMsg) {

	    switch (iMsg) {
		  	case MSG_START_SCAN:
				if ( repeatScan == false ) {
					Log.d("COIN", "wifiPollService: MSG_START_SCAN");    		
	    			repeatScan=true;
	    			reportData=true;
	    			resetWifiData();
					if ( regRec == false )
						registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
					regRec = true;
	    			wifiMan.startScan();
	    		}
	       		return true;
	    	case MSG_STOP_SCAN:
				Log.d("COIN", "wifiPollService: MSG_STOP_SCAN");    		
	    		if ( regRec )
	    		{
	    			unregisterReceiver(receiverWifi);
	    		}
	    		regRec=false;
	    		repeatScan=false;
	    		return true;
	    	case MSG_RESETDATA:
	    		resetWifiData();
	    		// Returns false after resetting, so the base handler also sees the code;
	    		// MSG_REPORT below does the same.
	    		return false; 
	    	case MSG_REPORT:
	    		reportData=true;
	    		return false;
	    	default: break;
	    }

	    return false;
	}

	class WifiReceiver extends BroadcastReceiver {
		ArrayList<sensorData> logging_data = new ArrayList<sensorData>();
		long scantime;
		int sampleCount=0;
		@Override
		public void onReceive(Context c, Intent intent) {
			// Runs off the main thread, so one thread is created per broadcast. srs and scantime
			// are shared by those threads, so each holds the receiver while it runs.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (WifiReceiver.this) {
						try {
							srs = wifiMan.getScanResults();
							scantime = System.currentTimeMillis();
							// A zero-level sample on the reference entry records that a scan batch
							// arrived at scantime.
							sensorRefCount.addwifisample(0, scantime);
							Log.d("COIN", "wifiPollService:WifiReceiver:onReceive()");    		
							for (ScanResult sr : srs) {
								String mapkey = sr.BSSID;
								sensorData sample = wifiData.get(mapkey);
								if (sample == null) {
									sample = new sensorData();
									sample.SSID = sr.SSID;
									sample.BSSID = sr.BSSID;
									wifiData.put(mapkey, sample);
								}
								sample.addwifisample(sr.level, scantime);
								// sampleCount counts samples across all access points, not scans.
								// Example: with 20 access points per scan, a prune happens about every
								// 50 scans, and only on the sample being handled at that moment.
								sampleCount++;
								if ( sampleCount % 1000 == 0 )
								{
									sample.prunesamples(120, scantime);
								}
								if ( logging_data.contains(sample) == false )
								{
									logging_data.add(sample);
								}
							}
							if ( _DEBUG )
							{
								// The log thread gets a copy because logging_data keeps changing
								// under the receiver's lock, which the log thread does not hold.
								_logData(new ArrayList<sensorData>(logging_data), scantime);
							}
							if (reportData) {
								try {
									_sendMessage(MSG_REPORT, wifiData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (repeatScan) {
							// Starting the next scan here, after the results are handled, chains
							// the scans; the chain ends once repeatScan is false.
							wifiMan.startScan();
						}
					}
				}
			});
			t.start();
		}

	}
	void _logData(final ArrayList<sensorData> logging_data, final long scantime) {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String mappings = (scantime) + ", ";
				for (sensorData s : logging_data) {
					// Example: an access point last heard at scantime 5000 is logged with level 0
					// when this batch's scantime is 6000.
					if (s.lastwifitime() == scantime) {
						mappings += String.format("%s, %s, %d, ",s.BSSID,s.SSID,s.lastwifi());
					} else {
						mappings += String.format("%s, %s, %d, ",s.BSSID,s.SSID,0);
					}
				}
				// log every known sensor, 0 for those missing from this scan
				_reportLog(logfile, mappings);
			}
		});
		t.start();
	}

	@Override
	public void _registerMsg() {}

	@Override
	public void _unregisterMsg() {
		// Clearing repeatScan lets the current batch finish but starts no further scan; the
		// receiver stays registered until stop-scan or destroy.
		repeatScan = false;
	    reportData = false;
	}

	@Override
	public void _stopservice() {
		if ( regRec )
		{
			unregisterReceiver(receiverWifi);
		}
	}
	private WifiReceiver receiverWifi;
}
