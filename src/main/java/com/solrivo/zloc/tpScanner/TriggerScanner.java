/*
 * Turns sensor-service messages into trigger events for one client callback. initSensors loads the
 * trigger data (XML read with Simple from a raw resource or a file path, or a given object),
 * builds a FindTrigger, and binds one service per bit of the sensor mask. Start, pause and
 * uninitSensors then message only those services. Each service's handler passes its readings to
 * the matching FindTrigger method and reports found, not found, initialised or error through
 * cbFunc with an MSG_COIN_TPS_ code. Separately, addTimer queues trigger ids by due time, and a
 * 500 ms timer fires them through the same callback.
 */
package com.solrivo.zloc.tpScanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.solrivo.zloc.dataModel.TriggerData;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.sensorData;
import com.solrivo.zloc.sensors.ISensorService;
import com.solrivo.zloc.sensors.btPollService;
import com.solrivo.zloc.sensors.coinServiceConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TriggerScanner {
	/**
	 * Bit flags that a mask may combine; for example, SENSOR_BT | SENSOR_WIFI is 5. SENSOR_ALL
	 * leaves out SENSOR_TIMER, which only labels timer events.
	 */
	public static final int SENSOR_NONE = 0;
	public static final int SENSOR_BT = 1;
	public static final int SENSOR_GPS = 2;
	public static final int SENSOR_WIFI = 4;
	public static final int SENSOR_TIMER = 8;
	public static final int SENSOR_ALL = SENSOR_BT | SENSOR_GPS | SENSOR_WIFI;

	public static final int MSG_COIN_TPS_INITIALIZED = 0x1001;
	public static final int MSG_COIN_TPS_TRIGGER_FOUND = 0x1002;
	public static final int MSG_COIN_TPS_ERROR = 0x1003;
	public static final int MSG_COIN_TPS_NO_TRIGGER_FOUND = 0x1004;
	public static final int MSG_COIN_TPS_STATUS = 0x1005;

	protected datum lastGpsInfo = null;
	protected Context Parent;
	protected TriggerData td;
	protected FindTrigger triggerFinder;
	protected coinServiceConnection BTService;
	protected coinServiceConnection GPSService;
	protected coinServiceConnection WIFIService;
	protected Timer timer;
	/**
	 * Maps a due time in epoch milliseconds to a trigger id, kept in key order; the first addTimer
	 * creates it.
	 */
	protected Map<Long,String> timerList;                          
	public ConcurrentHashMap<String, sensorData> wifiData = null;
	/**
	 * Mask of the services paused by pauseTriggerScan, set back to zero by a start; the BT handler
	 * reads it before restarting a scan.
	 */
	protected int scanPaused = 0;

	/**
	 * Mask given to initSensors; start, pause, uninit and error reports all use it.
	 */
	protected int sensorActiveFlag = SENSOR_NONE;

	protected ICB<_triggerData> cbFunc = null;
	protected boolean _DEBUG=false;
	protected boolean gpsUseAccuracy = true;
	/**
	 * Wi-Fi distance limit for points whose own range is zero.
	 */
	protected double ecDistMax = 8;

	public TriggerScanner(Context p) {
		Parent = p;
	}

	private void _initSensors(final int iMask, ICB<_triggerData> cb_func) {
		sensorActiveFlag = iMask;
		cbFunc = cb_func;
		// Every FindTrigger message reaches the client as MSG_COIN_TPS_ERROR, tagged with the
		// whole sensor mask, so cbFunc must be set before the finder reports.
		triggerFinder  = new FindTrigger(td, new ICB<String>() {
			@Override
			public boolean callback(String data, int msg) {
				_triggerData td = new _triggerData(sensorActiveFlag, data);
				cbFunc.callback(td, MSG_COIN_TPS_ERROR);
				return true;
			}
			
		}, gpsUseAccuracy);

		// A service field is assigned only if its bit is in iMask, which is why later calls test
		// the same bits.
		if ((iMask & SENSOR_BT) == SENSOR_BT) {
			BTService = new coinServiceConnection(_DEBUG);
			BTService
					.connect(Parent,
							com.solrivo.zloc.sensors.btPollService.class.getName(),
							new IncomingBTHandler());
		}
		if ((iMask & SENSOR_GPS) == SENSOR_GPS) {
			GPSService = new coinServiceConnection(_DEBUG);
			GPSService.connect(Parent,
					com.solrivo.zloc.sensors.gpsPollService.class.getName(),
					new IncomingGPSHandler());
		}
		if ((iMask & SENSOR_WIFI) == SENSOR_WIFI) {
			WIFIService = new coinServiceConnection(_DEBUG);
			WIFIService
					.connect(Parent,
							com.solrivo.zloc.sensors.wifiPollService.class.getName(),
							new IncomingWIFIHandler());
		}
	}

	private synchronized void startTimer(){
	    // Only one timer exists at a time; an addTimer call while it runs just adds an entry.
	    if( timer == null ) {
	        // Daemon timer whose first run comes after 500 ms, then every 500 ms.
	        timer = new Timer(true);
	        timer.schedule( new TimerTask() {
	            @Override
	            public void run() {
	            	List<Long> removeList = new ArrayList<Long>();
	            	synchronized (TriggerScanner.this) {
	        			// When no entries are left, the task stops its own timer and clears the
	        			// field, so the next addTimer starts a new timer.
	        			if (timerList == null || timerList.isEmpty())
	        			{
	        				if (timer != null) // uninitSensors may have cancelled it already
	            				timer.cancel();
	            			timer = null;
	            			return;
	        			}
	            	}
	        		
	        		Date now = Calendar.getInstance().getTime();
	        		for (long t : timerList.keySet() )
	        		{
	        			if( t < now.getTime() )
	        			{
	        				String triggerId = timerList.get(t);

        					_triggerData td = new _triggerData(SENSOR_TIMER,triggerId);
    						// An entry leaves the list only when the client returns true;
    						// otherwise it fires again on every tick until it is accepted or
    						// removed.
    						if( cbFunc.callback(td, MSG_COIN_TPS_TRIGGER_FOUND) == true )
    						{
	        					removeList.add(t);
    						}
	        			}
	        		}
					// Removal waits until after the key iteration, so the map is not changed
					// while it is being iterated.
					for( long t : removeList )
					{
						timerList.remove(t);
					}	            	
	            }
	        }, 500, 500);
	    }	
	}
	
	// Trigger when <time>
    public void addTimer(String trigger, long time)
    {
		// time is an absolute due time in epoch milliseconds, because the timer compares it with
		// the current clock.
		if (timerList == null)
			timerList = new ConcurrentSkipListMap<Long,String>();

    	// Each trigger id keeps only one entry, so adding an id again moves it to the new time.
    	if( timerList.containsValue(trigger) )
    	{
    		removeTimer(trigger);
    	}
    	// a trigger due at the same time as another one goes a millisecond later
    	while (timerList.containsKey(time))
    		time++;
    	// For example, with 1000 and 1001 taken, an entry asked for at 1000 is stored at 1002.
    	timerList.put(time, trigger);
    	
    	startTimer();
    }
    
    public void removeTimer(String trigger)
    {
    	if (timerList == null)
    		return;
		if (!timerList.containsValue(trigger))
			return;


		// Removes only the first match, which is enough because addTimer keeps one entry per id.
		for (long t : timerList.keySet()) {
			if (timerList.get(t).equals(trigger)) {
				timerList.remove(t);
				break;
			}
		}
    }

    public void gpsUseAccuracy(boolean useGpsAccuracy){
    	gpsUseAccuracy = useGpsAccuracy;
    }
    
    public void wifiSetEcDistMax(double val){
    	ecDistMax = val;
    }
    
    public datum getLastPosition()
    {
    	return lastGpsInfo;
    }
    
	public void setDEBUG(boolean d) {
		_DEBUG = d;
	}
	
	/**
	 * td_loc is a raw resource id. If loading fails but an earlier call set td, sensors start with
	 * that older data.
	 */
	public void initSensors(final int iMask, int td_loc, ICB<_triggerData> cb_func) {
		cbFunc = cb_func;
		loadTriggerData(td_loc);
		if (td != null)
			_initSensors(iMask, cb_func);
	}

	/**
	 * td_loc is a file path.
	 */
	public void initSensors(final int iMask, String td_loc, ICB<_triggerData> cb_func) {
		cbFunc = cb_func;
		loadTriggerData(td_loc);
		if (td != null)
			_initSensors(iMask, cb_func);
	}

	public void initSensors(final int iMask, TriggerData td, ICB<_triggerData> cb_func) {
		this.td = td;
		_initSensors(iMask, cb_func);
	}

	/**
	 * A RemoteException ends the sends part way, so earlier services may already be scanning while
	 * scanPaused keeps its old value.
	 */
	void _startTriggerScan(int iMask) {
		try {
			if ((iMask & SENSOR_BT) == SENSOR_BT) {
				BTService.sendMsg(ISensorService.MSG_START_SCAN);
			}
			if ((iMask & SENSOR_WIFI) == SENSOR_WIFI) {
				WIFIService.sendMsg(ISensorService.MSG_START_SCAN);
			}
			if ((iMask & SENSOR_GPS) == SENSOR_GPS) {
				GPSService.sendMsg(ISensorService.MSG_START_SCAN);
			}
			scanPaused = 0;
		} catch (RemoteException e) {
			reportError(e);
		}
	}

	public void startTriggerScan() {
		_startTriggerScan(sensorActiveFlag);
	}

	public void pauseTriggerScan() {
		_pauseTriggerScan(sensorActiveFlag);
	}

	private void _pauseTriggerScan(int iMask) {
		try {
			if ((iMask & SENSOR_BT) == SENSOR_BT) {
				BTService.sendMsg(ISensorService.MSG_STOP_SCAN);
			}
			if ((iMask & SENSOR_WIFI) == SENSOR_WIFI) {
				WIFIService.sendMsg(ISensorService.MSG_STOP_SCAN);
			}
			if ((iMask & SENSOR_GPS) == SENSOR_GPS) {
				GPSService.sendMsg(ISensorService.MSG_STOP_SCAN);
			}
			// Storing the mask keeps the BT handler from starting another scan when the current
			// one ends.
			scanPaused = iMask;
		} catch (RemoteException e) {
			reportError(e);
		}
	}

	/**
	 * Each active service gets MSG_UNREGISTER before it is unbound. Pending timers are dropped.
	 */
	public synchronized void uninitSensors() {
		try {
			if ((sensorActiveFlag & SENSOR_BT) == SENSOR_BT) {
				BTService.sendMsg(ISensorService.MSG_UNREGISTER);
				BTService.stop();
			}
			if ((sensorActiveFlag & SENSOR_GPS) == SENSOR_GPS) {
				GPSService.sendMsg(ISensorService.MSG_UNREGISTER);
				GPSService.stop();
			}
			if ((sensorActiveFlag & SENSOR_WIFI) == SENSOR_WIFI) {
				WIFIService.sendMsg(ISensorService.MSG_UNREGISTER);
				WIFIService.stop();
			}
			// Runs under the same lock as the timer task's empty-list check, so the task sees
			// either the live timer or null.
			if( timer != null )
			{
				timer.cancel();
				timer.purge();
				// timerList is non-null here, because only addTimer starts a timer and it creates
				// the list first.
				timerList.clear();
				timer = null;
			}
		} catch (RemoteException e) {
			reportError(e);
		}
	}

	/**
	 * COIN_BT_MSG_SENSOR_FOUND delivers one device per message;
	 * COIN_BT_MSG_ALL_SENSORS_FOUND ends a scan. "No Trigger Found" is reported at
	 * most once per scan.
	 */
	class IncomingBTHandler extends Handler {

		/**
		 * Set by any hit during the current scan and cleared when the scan ends.
		 */
		private boolean b_triggersfound = false;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case coinServiceConnection.MSG_INITIALIZED:
				if (cbFunc != null) {
					_triggerData td = new _triggerData(SENSOR_BT, "Initialised" );
					cbFunc.callback(td, MSG_COIN_TPS_INITIALIZED);
				}
				break;
			case btPollService.COIN_BT_MSG_ALL_SENSORS_FOUND:
				try {
					// Dropping the tallies here limits Bluetooth matching to devices seen within
					// one scan.
					triggerFinder.initSearch();

					if (b_triggersfound == false && cbFunc != null) {
						_triggerData td = new _triggerData(SENSOR_BT, "No Trigger Found");
						cbFunc.callback(td, MSG_COIN_TPS_NO_TRIGGER_FOUND);
					}
					b_triggersfound = false;

					// A new scan is requested unless pauseTriggerScan stopped Bluetooth, so
					// scanning keeps running in a loop.
					if ((scanPaused & SENSOR_BT) != SENSOR_BT) {
						BTService.sendMsg(ISensorService.MSG_START_SCAN);
					}
				} catch (Exception e) {
					reportError(e);
				}
				break;
			case btPollService.COIN_BT_MSG_SENSOR_FOUND:
				sensorData sample = (sensorData) (msg.obj);
				// Each message carries one device, wrapped as a one-entry map keyed by its BSSID;
				// the finder's tallies combine these devices across the scan.
				Map<String, sensorData> btData = new HashMap<String, sensorData>();
				btData.put(sample.BSSID, sample);

				if (triggerFinder.findBT_Trigger(btData)) {
					String str = triggerFinder.getFoundTriggerId();
					b_triggersfound = true;
					if (cbFunc != null) {
						_triggerData td = new _triggerData(SENSOR_BT, str );
						cbFunc.callback(td, MSG_COIN_TPS_TRIGGER_FOUND);
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	class IncomingGPSHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case coinServiceConnection.MSG_INITIALIZED:
				if (cbFunc != null) {
					_triggerData td = new _triggerData(SENSOR_GPS, "Initialised" );
					cbFunc.callback(td, MSG_COIN_TPS_INITIALIZED);
				}
				break;
			case ISensorService.MSG_REPORT: // new position
				// Kept as a new datum built from the report; getLastPosition returns it.
				lastGpsInfo = new datum((datum)msg.obj);
				// Every report gives the client one answer, found or not found, when cbFunc is
				// set.
				if (triggerFinder.findGPS_Trigger(lastGpsInfo)) 
				{
					String str = triggerFinder.getFoundTriggerId();
					if (cbFunc != null) {
						_triggerData td = new _triggerData(SENSOR_GPS, str);
						cbFunc.callback(td, MSG_COIN_TPS_TRIGGER_FOUND);
					}
				}
				else
				{
					if (cbFunc != null) {
						_triggerData td = new _triggerData(SENSOR_GPS, "No GPS Trigger Found" );
						cbFunc.callback(td, MSG_COIN_TPS_NO_TRIGGER_FOUND);
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	class IncomingWIFIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case coinServiceConnection.MSG_INITIALIZED:
				if (cbFunc != null) {
					_triggerData td = new _triggerData(SENSOR_WIFI, "Initialised" );
					cbFunc.callback(td, MSG_COIN_TPS_INITIALIZED);
				}
				break;
			case ISensorService.MSG_REPORT: // new scan data
				// The latest scan map stays public in wifiData and must hold the reference entry
				// that findWIFI_Trigger reads.
				wifiData = (ConcurrentHashMap<String, sensorData>) msg.obj;
				triggerFinder.initSearch();

				if (triggerFinder.findWIFI_Trigger(wifiData, ecDistMax)) 
				{
					String str = triggerFinder.getFoundTriggerId();
					if (cbFunc != null) {
						_triggerData td = new _triggerData(SENSOR_WIFI, str);
						cbFunc.callback(td, MSG_COIN_TPS_TRIGGER_FOUND);
					}
				}
				else
				{
					if (cbFunc != null) {
						_triggerData td = new _triggerData(SENSOR_WIFI, "No wifi Trigger Found" );
						cbFunc.callback(td, MSG_COIN_TPS_NO_TRIGGER_FOUND);
					}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	// -----------------------------------------------------

	protected void reportError(Exception e) {
		// The error carries the whole active mask as its sensor id, plus the exception message,
		// which may be null.
		e.printStackTrace();
		if (cbFunc != null) {
			_triggerData td = new _triggerData(sensorActiveFlag, e.getMessage() );
			cbFunc.callback(td, MSG_COIN_TPS_ERROR);
		}
	}

	/**
	 * Errors go through reportError, and td keeps its previous value. initSensors sets cbFunc
	 * first, so its client gets them, and starts no sensors while td is still null.
	 */
	private void loadTriggerData(InputStream data) {
		try {
			Serializer s = new Persister();
			td = s.read(TriggerData.class, data);
		} catch (Exception e) {
			reportError(e);
		}
	}

	private void loadTriggerData(String location) {
		try {
			File fi = new File(location);
			FileInputStream fis = new FileInputStream(fi);
			// The inner load catches its own errors, so the stream is closed whether or not
			// parsing succeeds.
			loadTriggerData(fis);
			fis.close();

		} catch (Exception e) {
			reportError(e);
		}
	}

	private void loadTriggerData(int data) {
		// try-with-resources closes the raw stream. Only an IOException is reported here; other
		// exceptions propagate to the caller.
		try (InputStream raw = Parent.getResources().openRawResource(data)) {
			loadTriggerData(raw);
		} catch (IOException e) {
			reportError(e);
		}
	}
}
