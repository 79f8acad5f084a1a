/*
 * GPS polling service: start-scan registers a listener for GPS updates and stop-scan removes it,
 * with the Scanning flag preventing a second registration. Each fix becomes a datum sent to
 * clients as MSG_REPORT. In debug mode each fix is also appended to the _gps log as a KML
 * placemark, after _registerMsg has moved the previous log to a numbered backup.
 */
package com.solrivo.zloc.sensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.solrivo.zloc.dataModel.datum;

public class gpsPollService extends ASensorService {

	LocationManager lm;
	MyLocationListener gps_ll;
	/**
	 * Static counter that numbers the debug placemarks; it keeps counting across service instances
	 * in the same process.
	 */
	static int count=1;
	boolean Scanning=false;

	@Override
	public void _startservice() {
		Log.d("COIN","starting gps service");
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        gps_ll = new MyLocationListener();
	}

	@Override
	public boolean _handleMessage(int iMsg) {
		boolean rc=true;
		switch (iMsg) {
		case MSG_START_SCAN:
			Log.d("COIN", "gpsPollService: MSG_START_SCAN");    		
			if (!Scanning)
			{
    			// A minimum time and distance of zero ask for every update the provider produces.
    			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
        				0,
        				0, 
        				gps_ll);
    			Scanning=true;
			}
			break;
			
		case MSG_STOP_SCAN:
			Log.d("COIN", "gpsPollService: MSG_STOP_SCAN");    		
			if (Scanning)
			{
				lm.removeUpdates(gps_ll);
				Scanning=false;
			}
			break;
		default: 
			rc = false;
		}
		
		return rc;
	}

	@Override
	public void _stopservice() {
		// Runs whatever Scanning holds, so a service destroyed mid-scan also drops its listener.
		lm.removeUpdates(gps_ll);
	}

	@Override
	public void _registerMsg() {
		if (_DEBUG)
		{
			// Only in debug mode is the previous _gps.log renamed to the next free numbered
			// backup.
			_reportlogbackup("_gps");
		}
	}

	@Override
	public void _unregisterMsg() {}
	
	private class MyLocationListener implements LocationListener
	{

		public MyLocationListener(){}

		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null)
			{
				if (_DEBUG)
				{
					// KML placemark for the debug track
					String ss="<Placemark><name>point ";
					ss += count++;
					ss += "</name><description></description><Point><coordinates>";
					ss += loc.getLongitude();
					ss += ",";
					ss += loc.getLatitude();
					ss += ",";
					ss += loc.getAltitude();
					ss += "</coordinates></Point></Placemark>\n";

					_reportLog ("_gps",ss);
				}
				datum sample = new datum();
				sample.setSsid("GPS");
				sample.setAddress("gps");
				sample.setLng(loc.getLongitude());
				sample.setLat(loc.getLatitude());
				sample.setTime(loc.getTime());
				if ( loc.hasBearing() )
				{
					sample.setBearing(loc.getBearing() );
				}
				else {
					// -1000.0 marks a bearing the fix does not have; accuracy uses the same value
					// below.
					sample.setBearing(-1000.0);
				}
				if ( loc.hasAccuracy() )
				{
					sample.setAccuracy(loc.getAccuracy());
				}
				else {
					sample.setAccuracy(-1000.0);
				}

				try {
					Log.d("COIN", "gps poll service:sending MSG_COMMAND");
					_sendMessage(MSG_REPORT,sample );
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {
			if ( Scanning ) {
				// Re-registers only while a scan is active, so a provider that comes back on
				// resumes updates.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {			
            Log.w("COIN", String.format("Provider %s changed to status %d", provider, status));
		}		
	}

}
