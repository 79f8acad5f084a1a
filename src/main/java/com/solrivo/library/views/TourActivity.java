/*
 * Base activity for tour screens. It waits for external storage, then sets up the controller (tour
 * identity, battery event, POI loading, optional Wi-Fi shutdown). On the first resume it either
 * starts location scanning and loads the saved or first POI, or hands over to ChargingActivity. It
 * also derives scale factors from the visible display frame and the controller's preferred size,
 * and requests a screen orientation per POI. App-store builds skip the lock-screen flags, the GPS
 * and power receivers, the device id and the Wi-Fi shutdown. A dim wake lock is held while
 * resumed, and onDestroy stops the tour.
 */
package com.solrivo.library.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.controllers.solrivoApp;
import com.solrivo.library.event.event;
import com.solrivo.library.facade.IAction._locationScannerControl;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITour;
import com.solrivo.library.facade.ITourActivity;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.models.zDebugInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TourActivity extends FragmentActivity implements ITourActivity{
	/**
	 * Visible width and height divided by the controller's preferred size; 1.0 when that preferred
	 * size is -1.
	 */
	private float scaleX=1.0f;
	private float scaleY=1.0f;
	static Logger log = LoggerFactory.getLogger(TourActivity.class);
	public int screenHeight;
	public int screenWidth;
	protected ITourController controller;
	/**
	 * When non-empty, onResume opens this POI instead of the first one and starts the location
	 * scanner explicitly.
	 */
	String SAVED_POI = "";
	private boolean tourStarted = false;
	// Set while startTour waits for external storage; onDestroy unregisters it if it still waits.
	private BroadcastReceiver mountReceiver = null;
	private WakeLock wakeLock = null; 
	@Override
	public float getScaleX() { return scaleX; }
	@Override
	public float getScaleY() { return scaleY; }

	/**
	 * Also refreshes screenWidth and screenHeight. A square frame counts as portrait.
	 */
	private ITour._orientation getOrientation() {
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		screenHeight = rect.height();
		screenWidth = rect.width();
		return screenHeight >= screenWidth ? ITour._orientation.portrait : ITour._orientation.landscape;
	}
	@Override
	public void setOrientation(IPoi poi) {
		calcScale(poi);
		// determine if we should even be considering changing the orientation.
		ITour._orientation orientation = poi.getOrientation();
		ITour._orientation o = getOrientation();
		// The measured value is only portrait or landscape, so a POI asking for preferred, none or
		// free always enters the switch. Example: a portrait screen with a landscape POI takes the
		// default branch and requests landscape.
		if (o != orientation) {
			switch (orientation) {
			case preferred:			// use the one specified by the controller.
				o = controller.getPreferredOrientation(poi);
				break;
			case none:				// if it's "none", then don't do anything.
				return;
			case free:				// if it's "free", set the orientation and then return.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
				calcScale(poi);
				return;
			default:				// use the one specified.
				o = orientation;
				break;
			}
			// Any value other than landscape, including one returned for preferred, requests
			// portrait.
			setRequestedOrientation(o == ITour._orientation.landscape?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			calcScale(poi);
		}
	}
	
	/**
	 * Example: a visible frame of 1280x720 (landscape) with a preferred 1024x768 gives scaleX =
	 * 1280/1024 = 1.25 and scaleY = 720/768 = 0.9375. poi may be null, as in _startTour.
	 */
	private void calcScale(IPoi poi) {
		Rect rect= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		screenHeight = rect.height();
		screenWidth = rect.width();
		boolean isLandscape = screenHeight < screenWidth;
		int prefWidth = controller.getPreferredWidth(isLandscape,poi);
		int prefHeight = controller.getPreferredHeight(isLandscape,poi);
		if (prefHeight==-1) scaleY = 1.0f;
		else scaleY = (float) screenHeight / prefHeight;
		if (prefWidth==-1) scaleX = 1.0f;
		else scaleX=(float)screenWidth/prefWidth;
	}
	@SuppressLint("Wakelock")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside store builds, the window shows over the lock screen, turns the screen on and
		// dismisses the keyguard.
		if (solrivoApp.isAppStore() == false) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN
					|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					);
		}
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE); 
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen"); 
		if (solrivoApp.isAppStore() == false) {
			// Stays registered until onDestroy, which unregisters it under the same store check.
			IntentFilter intentfilter= new IntentFilter("android.location.GPS_ENABLED_CHANGE");
			intentfilter.addAction("android.location.GPS_FIX_CHANGE");
			registerReceiver(gpsStatusReceiver,intentfilter);
		}
		// When storage is already mounted, this sets controller synchronously, so it is ready
		// before onResume runs.
		startTour();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override 
	public void onResume(){
		super.onResume(); 
		if (wakeLock != null) wakeLock.acquire(); 
		if (solrivoApp.isAppStore() == false) {
			IntentFilter filter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
			registerReceiver(powerConnectedReceiver, filter);
		}
		// The extra defaults to true, so a non-store launch without it goes to ChargingActivity
		// rather than starting the tour.
		boolean showCharging = 	getIntent().getBooleanExtra("showCharging", true);
		// The tour starts once per activity instance, so returning from another screen keeps the
		// current POI and scanner. A restored instance starts again at its SAVED_POI. Without a
		// controller, startTour still waits for external storage and recreates this activity once
		// it is mounted.
		if (tourStarted || controller == null)
			return;
		if ((showCharging == false) || (solrivoApp.isAppStore() == true)) {
			tourStarted = true;
			controller.startZLoc(this);

			if(SAVED_POI != null && SAVED_POI.length() > 0){
				IPoi poi = controller.getPOI(SAVED_POI);
				loadPoi(poi,false);
				controller.zlocControl(_locationScannerControl.start);
			} else {
				IPoi startPOI = controller.getFirstPOI();
				loadPoi(startPOI,false);
			}

		} else {
			loadPowerActivity();
		}
	} 

	@Override 
	public void onPause(){
		super.onPause(); 
		if((wakeLock != null) && wakeLock.isHeld()) wakeLock.release(); 
		// Mirrors the condition under which onResume registered powerConnectedReceiver.
		if ((solrivoApp.isAppStore() == false) && (powerConnectedReceiver != null)) {
			unregisterReceiver(powerConnectedReceiver);
		}
	}    
    @Override
    protected void onStart() {
    	super.onStart();
    }

	@Override
	protected void onDestroy() {
		// controller stays null when storage never mounted and _startTour never ran.
		if (controller != null) {
			controller.stopTour();
		}
		if (mountReceiver != null) {
			unregisterReceiver(mountReceiver);
		}
		
		if (solrivoApp.isAppStore() == false) {
			unregisterReceiver(gpsStatusReceiver);
		}
		super.onDestroy();
	}

	private BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only fix changes are acted on; the enabled-change action is registered but falls
			// through.
			if (intent.getAction().equals("android.location.GPS_FIX_CHANGE")) {
				boolean isEnabled = intent.getBooleanExtra("enabled", true);
				if (isEnabled) {
					turnOffGpsFlag();
				}else{
					turnOnGpsFlag();
				}
			}
		}
	};
	
	/**
	 * Makes loadPowerActivity act once per instance, whether onResume or the power receiver calls
	 * it first.
	 */
	boolean runPowerActivityOnce = false;
	private BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
				loadPowerActivity();
			} else {
				log.info("TourActivity onReceive Unexpected Intent: {}",intent.toString());
			}			
		}
	};
	
	boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public void startTour() {

		// The tour waits for mounted external storage. Until then a progress dialog is shown and a
		// one-shot receiver retries on each media-mounted broadcast; once storage is mounted it
		// recreates the activity, whose onCreate starts the tour and whose onResume opens it.
		if (isExternalStorageMounted()) {
			_startTour();
		} else {
			ProgressDialog pd = ProgressDialog.show(this, "STORAGE", "Waiting For Exterrnal Storage to become avaialble");
			pd.show(); 
			IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			// Media-mounted broadcasts carry a file: data URI, so without this scheme the filter
			// would not match them.
			filter.addDataScheme("file");
			registerReceiver(mountReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (isExternalStorageMounted()) {
						// The receiver unregisters itself before the tour starts, so the activity
						// is recreated once.
						unregisterReceiver(this);
						mountReceiver = null;
						pd.dismiss();
						recreate();
					}
				}
			},filter);
		}
	}
	/**
	 * Sets up the controller in order: tour identity, battery event, then POI loading. Scaling,
	 * the fullscreen override, Wi-Fi and event data follow only if POI loading succeeded.
	 */
	protected void _startTour() {
		controller = TourController.getTourController();

		// Current battery level as a fraction of the full scale
		Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Both extras default to -1; level stays -1.0 unless both are valid. Example: level 45 on
		// scale 100 gives 0.45.
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		double level = -1.0;
		if (rawlevel >= 0 && scale > 0) {
			level = rawlevel / scale;
		}
		if (solrivoApp.isAppStore() == true) {
			// Store builds use a fixed id instead of reading the device id.
			controller.setTOUR(solrivoApp.getAppName(),"000000");
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			controller.setTOUR(solrivoApp.getAppName(),telephonyManager.getDeviceId());
		}
		boolean err= false;
		controller.addEvent(event.createBattery_Event("Discharging", level));
		try {
			// On failure, a non-cancelable alert shows the error, and pressing OK throws it
			// wrapped in a RuntimeException on the UI thread, which ends the app; the remaining
			// setup is skipped.
			controller.loadPOIs();
		} catch (Exception e) {
			AlertDialog.Builder alertbox= new AlertDialog.Builder(this);
			alertbox.setMessage(e.toString());
			alertbox.setCancelable(false);
			alertbox.setTitle("XML FILE ERROR");
			alertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						throw new RuntimeException(e);
					}
				});
			alertbox.show();
			err = true;
		}
		if (err == false) {
		
			// No POI is loaded yet, so the scale uses the controller's answer for a null POI.
			calcScale(null);
	
			zDebugInfo zdi = controller.getDebug();
			if ((zdi != null) && zdi.hideFullscreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,   
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			if (controller.getUsingWiFi()) {
				shutdownWifi();
			}
			controller.updateEventData();
		}
	}

	/**
	 * Disables each configured network and then turns Wi-Fi off, outside store builds only. Any
	 * Throwable, such as a refused permission or a null network list, is logged and the remaining
	 * steps are skipped.
	 */
	private void shutdownWifi() {
		if (solrivoApp.isAppStore() == false) {
			try {
				WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
				List<WifiConfiguration> wifiConfig = wifiManager.getConfiguredNetworks();
				for (WifiConfiguration wifiConfiguration : wifiConfig) {
					wifiManager.disableNetwork(wifiConfiguration.networkId);
				}
			    if (wifiManager.isWifiEnabled()){
			       wifiManager.setWifiEnabled(false);
			    }
			} catch (Throwable e) {
				log.error("error retrieving configured networks", e);
			}
		}
	}

	@Override
	public void loadPowerActivity(){
		// The flag is set even when the debug setting hides the charging screen, so later calls do
		// nothing either way.
		if (runPowerActivityOnce == false) {
			runPowerActivityOnce = true;
			zDebugInfo zdi = controller.getDebug();
			if ((zdi == null) || (zdi.hideChargingScreen == false)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ChargingActivity.class);
			try {
				startActivity(intent);
				finish();
			} catch (Exception e) {
				log.error("ContentActivity loadPowerActivity Error",e);
			}
		}
		}
	}
}
