/*
 * Bluetooth discovery service: a start-scan message begins discovery and a stop-scan message
 * cancels it, while a broadcast receiver registered at start handles the discovery events. A
 * discovery-started broadcast empties the device map, each found device with a non-blank name and
 * address is stored by address and sent to clients at once, and discovery-finished sends the whole
 * map.
 */
package com.solrivo.zloc.sensors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.solrivo.zloc.dataModel.sensorData;

import java.util.HashMap;
import java.util.Map;

public class btPollService extends ASensorService {

	/**
	 * Offsets above MSG_PRIVATE_START keep these codes clear of the shared codes in
	 * ISensorService.
	 */
	public static final int COIN_BT_MSG_ALL_SENSORS_FOUND = MSG_PRIVATE_START + 6;
	public static final int COIN_BT_MSG_SENSOR_FOUND = MSG_PRIVATE_START + 7;
    
	/**
	 * Static, so every instance of the service shares it; it is keyed by device address, and a
	 * later sighting of the same address replaces the earlier sample.
	 */
	private static Map<String,sensorData> btData = new  HashMap<String,sensorData>();
	private BluetoothAdapter btA;
    private final BroadcastReceiver mReceiver = new btBroadcastReceiver();

	@Override
	public void _startservice() {
		Log.d("COIN","starting bt service");

        btA=BluetoothAdapter.getDefaultAdapter();
        if (btA.isDiscovering()) {
            btA.cancelDiscovery();
        }

        // mReceiver will handle all broadcasts
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver serves all three actions, and onReceive tells them apart by the intent's
        // action.
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(mReceiver, filter);
	}

	@Override
	public void _stopservice() {
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean _handleMessage(int iMsg) {
	    boolean result=true;
		switch (iMsg) {		
		case MSG_START_SCAN:
			Log.d("COIN", "bt poll service: COIN_BT_MSG_START_SCAN");    		
	        if (!btA.isDiscovering()) {
	        	// startDiscovery returns false when discovery could not begin; that is only
	        	// logged, and no message goes to the client.
	        	boolean b = btA.startDiscovery();
	            Log.d("COIN","discovery "+(b?"success":"failed"));
	        }
	        else {
	        	Log.d("COIN","scanning already in progress");
	        }
			break;
			
		case MSG_STOP_SCAN:
			Log.d("COIN", "bt poll service: COIN_BT_MSG_STOP_SCAN");    		
	        if (btA.isDiscovering()) {
	            btA.cancelDiscovery();
	        }
			break;
		
		default:
			// Other codes return false so the base handler passes them on.
			result = false;
			
		}
		
		return result;
	}

	@Override
	public void _registerMsg() {
	}

	@Override
	public void _unregisterMsg() {	
	}
	
	
	class btBroadcastReceiver extends BroadcastReceiver {
		private boolean validSSID(String s) {
			return s != null && s.trim().length() != 0;
		}

		private boolean validBSSID(String s) {
			return validSSID(s);
		}

		private long getTime()
		{
			return System.currentTimeMillis();
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				// Get the BluetoothDevice object from the Intent
				short rssi;
				BluetoothDevice device;

				try {
					// A missing RSSI extra yields -1, which is stored as the sample level.
					rssi = intent.getShortExtra(
							BluetoothDevice.EXTRA_RSSI, (short) -1);
					device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					sensorData sample = new sensorData();
					sample.addwifisample(rssi, getTime());
					// If the intent carries no device, this dereference throws and the catch
					// writes the trace to error.log.
					sample.SSID = device.getName();
					sample.BSSID = device.getAddress();
					// Devices without a non-blank name and address are dropped without any
					// message.
					if (validSSID(sample.SSID) && validBSSID(sample.BSSID)) {
						String mapkey = device.getAddress();
						if (mapkey.length() > 1) {
							btData.put(mapkey, sample);
						}
						Log.d("COIN", "bt poll service:sending COIN_BT_MSG_SENSOR_FOUND");
						_sendMessage(COIN_BT_MSG_SENSOR_FOUND, sample);
					}
				} catch (Exception e) {
					_reportError(e);
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				try {
					Log.d("COIN","bt poll service:sending COIN_BT_MSG_ALL_SENSORS_FOUND");
					_sendMessage(COIN_BT_MSG_ALL_SENSORS_FOUND, btData);
				} catch (Exception e) {
					_reportError(e);
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				btData.clear();
			}

		}// onReceive()
    }
}
