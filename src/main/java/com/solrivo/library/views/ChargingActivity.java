/*
 * Runs a full-screen battery console while the device charges, and from it drives uploads and an
 * updater over a wifi link opened on demand. On creation it logs a battery event, settles the
 * events file according to the POSTSTATS variable, and starts a chain in which surveys are posted
 * first and events second. Each step runs inside a zWifiConnector whose Connected callback
 * launches an AsyncTask. The update button runs a similar chain: postFiles sends the local file
 * list and parses the server's reply, then one downloadFiles task per remote entry is launched
 * through downloadFiles(Updater,int) until the list is exhausted. The bBusy flag, set by
 * disableInteraction and cleared by enableInteraction, holds off the screen saver, and the shared
 * loadingDialog and wifiConnector fields are reused by every step.
 */
package com.solrivo.library.views;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivo.library.R;
import com.solrivo.library.ZLIB;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.controllers.TourController;
import com.solrivo.library.controllers.solrivoApp;
import com.solrivo.library.event.event;
import com.solrivo.library.event.visit;
import com.solrivo.library.facade.ITourController;
import com.solrivo.library.updater.FileList;
import com.solrivo.library.updater.Updater;
import com.solrivo.library.zWifiConnector;
import com.solrivo.zloc.ZLOC;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChargingActivity extends FragmentActivity {
	static Logger 		log = LoggerFactory.getLogger(ChargingActivity.class); 
	protected TextView statusTxt;
	protected TextView levelTxt;
	public ImageView batteryImage;

    /**
     * Singleton controller that supplies the URLs, wifi credentials, base path and variables used
     * throughout the activity.
     */
    protected ITourController   controller;
	public  AnimationDrawable batteryAnimation;

    /**
     * Created lazily by showMessage and reused for every status message. hideMessage only hides
     * it, so it can be shown again.
     */
    protected ProgressDialog loadingDialog=null;

	boolean surveyPosted = false;
	/**
	 * Dim-screen wake lock created in onCreate, acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * True while a network task owns the UI. rScreenSaver checks it to postpone the screen saver.
	 */
	boolean bBusy = false;
	/**
	 * Connector of the current chain. updateBtn, runUpload and submitSurvey each replace it, and
	 * later steps call shutdownWifi on whichever instance is current.
	 */
	zWifiConnector wifiConnector = null;
	protected Button startBtn;
	protected Button exitBtn;
	protected Button updateBtn;
	
	/**
	 * Server wifi credentials read from the controller in onCreate. Every connector is built with
	 * them.
	 */
	private String _ssid;
	private String _password;
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {

        //DISABLE LOCKSCREEN WHILE IN THIS ACTIVITY
		log.debug("here");
		// The keyguard is disabled only when it currently restricts input, so the console can
		// appear over a locked screen.
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    KeyguardManager.KeyguardLock kl = km.newKeyguardLock("KioskApp");
	    if(km.inKeyguardRestrictedInputMode()) kl.disableKeyguard();

	    super.onCreate(pSavedInstanceState);
        ResourceManager.backupLogs();
        // Window features must be requested before setContentView adds the content, so this call
        // precedes it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        final PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
        // Created here but acquired only in onResume, so the screen stays on, dimmed, only while
        // the activity is in front.
        wakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen");
        controller = TourController.getTourController();
        setContentView(R.layout.charging_content);

		statusTxt = (TextView) findViewById(R.id.status_text);
		levelTxt = (TextView) findViewById(R.id.level_text);
		startBtn = (Button)findViewById(R.id.start_button);
		exitBtn = (Button)findViewById(R.id.exit_button);
		updateBtn= (Button) findViewById(R.id.btn_update);

		TextView txt;
        txt=(TextView)findViewById(R.id.zloc_ver);
        txt.setText("zLoc: "+ZLOC.VERSION());
        txt=(TextView)findViewById(R.id.zlib_ver);
        txt.setText("zLib: "+ZLIB.VERSION());
        txt=(TextView)findViewById(R.id.zapk_ver);
        txt.setText("zApk: "+solrivoApp.VERSION());
        txt=(TextView)findViewById(R.id.ztour_ver);
        // getTour() is dereferenced directly, so the controller must already hold a tour when this
        // activity is created.
        txt.setText("zTour: "+controller.getTour().getBuild());
        txt=(TextView)findViewById(R.id.ztriggers_ver);
        txt.setText("zTrigger: "+controller.getZtriggerBuild());

		// get the charge level
		Intent intent = 
			getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// The sticky battery intent is read by registering a null receiver. For example, level 45
		// with scale 100 gives 0.45. Scale is a double, so the division is not integer division.
		// If either extra is missing or invalid, the level stays -1.
		int rawlevel = intent.getIntExtra("level", -1);
		double scale = intent.getIntExtra("scale", -1);
		double level = -1;
		if (rawlevel >= 0 && scale > 0) {
		   level = rawlevel / scale;
		}
		controller.addEvent(event.createBattery_Event("charging", level));
		_ssid=controller.getServerWifiSsid();
		_password = controller.getServerWifiPassword();

		//BRING OVER THE NEW SURVEYS INTO PERMANENT PLACE
		ResourceManager.getRM().backupSurveys();
		
        // With null, the events file is deleted. With "TRUE" in any case, the file is deleted and
        // the variable reset to "false". With any other value, the file is kept and the variable
        // is still reset to "false".
        String poststats=controller.getVariableString("POSTSTATS");
        log.info("POSTSTATS: {}",poststats);
        if (poststats == null)
        {
         // if it is null, delete the current events file
         ResourceManager.getRM().deleteCurrentEventsFile();
        }
        else{
         //delete the events file if TRUE, then clear the POSTSTATS variable
         if (poststats.equalsIgnoreCase("TRUE"))ResourceManager.getRM().deleteCurrentEventsFile();
         controller.putVariable("POSTSTATS","false");
         
        }
        
        
		//SUBMIT SURVEY AND EVENT DATA
		submitSurvey();
	}


	/**
	 * The handler is static, so it is shared across instances. onPause removes the pending
	 * runnable and nulls it, so the next doScreenSaver call creates a fresh Handler.
	 */
	private static Handler h;
	/**
	 * When idle, opens ScreenSaverActivity. While bBusy is set it reposts itself, so the saver is
	 * checked again every ten seconds until the task ends.
	 */
	Runnable rScreenSaver = new Runnable(){

		@Override
		public void run() {

			if (!bBusy)
			{
				Intent intent = new Intent();
                intent.setClass(ChargingActivity.this, ScreenSaverActivity.class); 
                startActivity(intent);
				
			}else doScreenSaver();
		}	
	};
	
	/**
	 * Called from onResume on the main thread, so a Handler created here posts back to the main
	 * looper, 10000 ms ahead.
	 */
	void doScreenSaver(){
		if (h==null)h=new Handler();
		h.postDelayed(rScreenSaver, 10000);
	}
	
	/**
	 * Locks the three buttons and marks the activity busy. hideMessage undoes this through
	 * enableInteraction.
	 */
	protected void disableInteraction(){
		bBusy = true;
		startBtn.setEnabled(false);
		exitBtn.setEnabled(false);
	    updateBtn.setEnabled(false);
   }
	
	protected void enableInteraction(){
		bBusy = false;
		startBtn.setEnabled(true);
		exitBtn.setEnabled(true);
	    updateBtn.setEnabled(true);

   }
	
    /**
     * A null title or message keeps the previous text, which lets progress updates change only the
     * message line.
     */
    protected void showMessage(String Title,String Msg){
    	if (loadingDialog== null){
            loadingDialog=new ProgressDialog(this);
    	}
    	if (Title != null)loadingDialog.setTitle(Title);
    	if (Msg != null)loadingDialog.setMessage(Msg);
    	loadingDialog.show();
   }
	
   /**
    * Also re-enables the buttons and clears bBusy, so hiding the dialog ends the busy state even
    * in the middle of a chain. For example, updateBtn's Connected callback hides the dialog before
    * runUpdater, and postFiles then locks the UI again.
    */
   protected void hideMessage(){
		enableInteraction();
    	if (loadingDialog != null){
    		loadingDialog.hide();
    	}
   }
    
	@Override
	public void onWindowFocusChanged( boolean pHasFocus ) {
		setupAnimation();
		if ( pHasFocus ) {
			batteryAnimation.start();
		}
		else {
			batteryAnimation.stop();
		}
	}

	
	@Override
	public synchronized void onResume() {
		super.onResume();
		log.debug("onResume()");
		if(wakeLock != null) wakeLock.acquire();
		// register the battery status receiver
		IntentFilter lIntentFilter = new IntentFilter();
		lIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		lIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current status right after
		// registering and the labels fill at once.
		registerReceiver(batInfoReceiver, lIntentFilter);
		doScreenSaver();
	}
	
	@Override
	public synchronized void onPause() {
		super.onPause();
		log.debug("onPause()");
		if(wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		// Unregistering must pair with the registration in onResume, because unregistering a
		// receiver that is not registered throws.
		unregisterReceiver(batInfoReceiver);
		if (h != null)
		{
			h.removeCallbacks(rScreenSaver);
			h=null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
    	log.debug("onDestroy()");
	}

	/**
	 * Looks up the battery image each time and installs the animation as its background. It does
	 * nothing when the view is missing.
	 */
	public void setupAnimation() {
		batteryImage = (ImageView)findViewById( R.id.battery_image );
		if (batteryImage != null )
		{
		batteryImage.setBackgroundResource(R.drawable.anim_battery_charge);
		batteryAnimation = (AnimationDrawable)batteryImage.getBackground();
		batteryAnimation.start();
		}
	}

	/**
	 * UNKNOWN and DISCHARGING show the discharging text and stop the animation, while CHARGING and
	 * FULL show their own text and run it. Other statuses, such as not charging, change nothing. A
	 * power-disconnect broadcast updates only the label and leaves the percent shown.
	 */
	private BroadcastReceiver batInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {

			int lStatusInt = pIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			String lStatusString;

			if(pIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

				switch (lStatusInt) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					lStatusString = getString(R.string.charging_status_discharging);
					statusTxt.setText(lStatusString.toUpperCase());
					// Shows the raw EXTRA_LEVEL value followed by %, without dividing by scale as
					// onCreate does.
					levelTxt.setText(pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)+"%");
					if (batteryAnimation != null)
						batteryAnimation.stop();
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					lStatusString = getString(R.string.charging_status_charging);
					statusTxt.setText(lStatusString.toUpperCase());
					levelTxt.setText(pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)+"%");
					if (batteryAnimation != null){
						batteryAnimation.start();
					}
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					lStatusString = getString(R.string.charging_status_discharging);
					statusTxt.setText(lStatusString.toUpperCase());
					levelTxt.setText(pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)+"%");
					if (batteryAnimation != null)
						batteryAnimation.stop();					
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					lStatusString=getString(R.string.charging_status_full);
					statusTxt.setText(lStatusString.toUpperCase());
					levelTxt.setText(pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)+"%");
					if (batteryAnimation != null)
						batteryAnimation.start();					
					break;
				default:
					break;
				}
			}
			else if(pIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				lStatusString = getString(R.string.charging_status_discharging);
				statusTxt.setText(lStatusString.toUpperCase());
				if (batteryAnimation != null){
					if (batteryAnimation.isRunning())
						batteryAnimation.stop();
				}
			}
			else {
				log.info("PowerActivity onReceive Unexpected Intent {}", pIntent.toString());
			}
		}
	};

	/**
	 * Click handler taking the View. It just leaves the console.
	 */
	public void startTour(View pV) {
        exitBatteryConsole();
    }

    /**
     * Starts the tour main activity through a custom action restricted to this app's package, with
     * showCharging set to false. finish runs only if startActivity did not throw, so on failure
     * the console stays open and the error is logged.
     */
    public void exitBatteryConsole() {

        //START MAIN ACTIVITY
        Intent intent = new Intent( "com.solrivo.TOUR.MAIN");
        intent.putExtra("showCharging", false);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getApplicationContext().getPackageName());
        try{
        startActivity(intent);
        finish();
	    }catch (Exception e){
		   log.error("ChargingActivity exitBatteryConsole Error ",e);
        }
    }

/**
 * Dismisses the dialog before finishing so its window is not leaked. It then backs up logs and
 * finishes without starting another activity.
 */
public void exitApp(View pV) {
	if (loadingDialog !=null)
	{
		loadingDialog.dismiss();
	}
    ResourceManager.backupLogs();
	finish();
    
}
 
/**
 * Locks the UI, then connects to wifi. On connect it hides the dialog and runs the updater. On
 * failure it unlocks the buttons again.
 */
public void updateBtn(View pV){
	disableInteraction();

    	wifiConnector = new zWifiConnector(this,_ssid,_password){

    		@Override
    		protected void updateMessage(String msg) {
    			showMessage("Updater Wifi", msg);
    		}

    		@Override
    		protected void notConnected() {
    			enableInteraction();
    			hideMessage();

    		}

    		@Override
    		protected void Connected() {
    			hideMessage();
    			runUpdater();
    		}    		
    	};
    	wifiConnector.connect();  	

     
}




	public void uploadBtn(View pV){
     runUpload();
	}
	/**
	 * Does nothing when no events files exist, leaving the interaction state as it was. Otherwise
	 * it locks the UI and connects. The Connected callback leaves the wifi dialog up, and
	 * postEvents replaces its text in onPreExecute.
	 */
	protected void runUpload(){
		//CHECK IF WE HAVE EVENTS OTHERWISE SKIP READY
		if ( ResourceManager.getRM().EventsFilesExist() )
	    	{
	    	wifiConnector = new zWifiConnector(this,_ssid,_password){

	    		@Override
	    		protected void updateMessage(String msg) {
	    			showMessage("Events", msg);
	    		}

	    		@Override
	    		protected void notConnected() {
	    			enableInteraction();
	    			hideMessage();

	    		}

	    		@Override
	    		protected void Connected() {
	    			new postEvents().execute();
	    		}    		
	    	};
	    	
	    	disableInteraction();
	    	wifiConnector.connect();

	    	}
	}
	

	/**
	 * Returns true only when the active network reports CONNECTED and wifi is available. A merely
	 * connecting state fails the state check. Otherwise it shows an alert whose Give Up button
	 * unlocks the UI and shuts wifi down, and it returns false so the caller stops.
	 */
	protected boolean checkNetwork(){
		boolean bWifiConnected = false;
        ConnectivityManager connManager = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo network = connManager.getActiveNetworkInfo();

        if( network == null || !network.isConnectedOrConnecting() || network.getState() != NetworkInfo.State.CONNECTED || !mWifi.isAvailable()){
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage("WIFI NOT READY");
            alertbox.setCancelable(true);
            alertbox.setTitle("NETWORK ERROR");
            alertbox.setNegativeButton("Give Up!", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
        			enableInteraction();
        			wifiConnector.shutdownWifi();
  
                }
             });
            alertbox.show();
            bWifiConnected = false;
        }
        else{
            bWifiConnected = true;
        }

		return bWifiConnected;
	}
	
	/**
	 * Loads the local file list for the getImei() value, then postFiles sends it and begins the
	 * download loop.
	 */
	protected void runUpdater(){

    	//CHECK TO SEE IF WIFI IS AVAILABLE
		if (checkNetwork()){
            Updater u = new Updater(ChargingActivity.this);
            u.loadLocalData(controller.getImei());
            new postFiles(u).execute();
        }

	}
    /**
     * Drives the per-file loop. Each downloadFiles task calls back here from onPostExecute with
     * position+1, so entries run one at a time. With three remote entries, positions 0, 1 and 2
     * start tasks, and position 3 runs the downloaded files, ends the busy state and shuts wifi
     * down.
     */
    protected void downloadFiles(Updater u, int pos){

    	if (pos < u.getRemoteCount())
    	{
    		new downloadFiles(u).execute(pos);
    	}
    	else{
    		u.runDownloadedFiles(controller.getBasePath());
    		hideMessage();
			enableInteraction();
    		wifiConnector.shutdownWifi();
    	}

    }
	/**
	 * Entry point from onCreate and from the survey Retry button. With survey files present it
	 * connects and runs postSurvey; otherwise it goes straight to runUpload.
	 */
	public void submitSurvey() {
		
		if ( ResourceManager.getRM().SurveyFilesExist() )
	    	{
	    	wifiConnector = new zWifiConnector(this,_ssid,_password){

	    		@Override
	    		protected void updateMessage(String msg) {
	    			showMessage("Wifi", msg);
	    		}

	    		@Override
	    		protected void notConnected() {
	    			enableInteraction();
	    			hideMessage();
	    			
	    		}

	    		@Override
	    		protected void Connected() {
	    			hideMessage();
	    			new postSurvey().execute();
	    		}    		
	    	};
	    	wifiConnector.connect();
	    	}
		else runUpload();
	}

	/**
	 * Posts survey slots 0 to 99, each appended to the survey URL. It stops at the first non-200
	 * status or exception, and deletes a file only after its post returns 200.
	 */
	private class postSurvey extends AsyncTask <Void,Void,Integer> {

	    //BACK GROUND TASKS
		 String errorMessage;

		 public postSurvey(){
		 }

		@Override
		protected void onPreExecute(){
				showMessage("POSTING SURVEY","UPLOADING SURVEY RESULTS PLEASE WAIT!");
		}		
		@Override
		protected Integer doInBackground(Void... v) {
			// Stays 200 when no slot holds data, so an empty run still counts as success.
			int errorCode = HttpStatus.SC_OK;
			
			// Slots are probed by index. Null or empty entries are skipped without ending the
			// loop.
			for (int i= 0;i<100;i++)
			{
				try {
					
					String surveyString = ResourceManager.getRM().loadSurvey(i);
					
					if (surveyString != null && surveyString.length() != 0) {
						// The survey text is concatenated into the URI. Characters the URI parser
						// rejects throw, and the catch turns that into -100.
						URI url = new  URI(controller.getSurveyUrl()+surveyString);
                        log.info("Posting Survey: {}",url.toASCIIString());
						HttpClient hc = new DefaultHttpClient();
						HttpPost post = new HttpPost(url.toASCIIString());
						
						HttpResponse rp = hc.execute(post);
						errorCode = rp.getStatusLine().getStatusCode();
						// Each request builds its own client and shuts its connection manager down
						// after reading the status.
						hc.getConnectionManager().shutdown();
						if( errorCode != HttpStatus.SC_OK ) {

							errorMessage=rp.getStatusLine().getReasonPhrase();
                            log.error("Survey Posting response error: {}: {}", errorCode, errorMessage);
                            break;
						}
						else {
							ResourceManager.getRM().deleteSurveyFile(i);
                            log.info("Survey Posting response OK: {}", rp.getStatusLine().getReasonPhrase());
						}
					}
				}
				catch (Exception e) {
					// -100 marks a local exception, as opposed to an HTTP status code.
					errorCode = -100;
					errorMessage=e.getMessage();
		        	log.error("Survey Post Exeception : ",e);

					break;
				}
			}
			return errorCode;
		}
		
	
		@Override
		protected void onPostExecute(Integer errorCode) {
			
			// On success, shows a confirmation for one second and then starts the events upload.
			// The Timer fires on its own thread, so the work is posted through a Handler created
			// on the main thread.
			if (errorCode == HttpStatus.SC_OK){
				showMessage("POSTING SURVEY","SURVEY POSTED!");
			      //DELAY THEN UPLOAD EVENTS
			      final Handler handler = new Handler();
			      Timer t = new Timer();
			      t.schedule(new TimerTask()
			      {
			         public void run()
			         {
			            handler.post(
			             new Runnable()
			             {
			              public void run()
			              {
			            	  hideMessage();
			            	  runUpload();
			              }
			             });
			         }
			      }, 1000);

			}
			else{
				// Retry reruns the whole survey step, including a new wifi connection. Give Up
				// moves on to the events upload.
				hideMessage();
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ChargingActivity.this);
            alertbox.setMessage("SERVER ERROR: SURVEY NOT UPLOADED!\n"+errorMessage);
           alertbox.setCancelable(true);
            alertbox.setTitle("SURVEY SUBMIT ERROR: "+errorCode);
            alertbox.setPositiveButton("Retry", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
                    submitSurvey();
                }
             });
            alertbox.setNegativeButton("Give Up!", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
        			runUpload();
  
                }
             });           alertbox.show();

			    	}

		}
	}	
/**
 * Uses the same slot loop as postSurvey, but posts each visit as a UTF-8 XML body to the event URL
 * and reports progress for each file.
 */
private class postEvents extends AsyncTask <Void,String,Integer> {

    //BACK GROUND TASKS
	 String errorMessage;
	 int errorCode = HttpStatus.SC_OK;
	 public postEvents(){
	 }

	@Override
	protected void onPreExecute(){
			showMessage("Events Posting","UPLOADING Events PLEASE WAIT!");
       
	}		
	@Override
	protected Integer doInBackground(Void... v) {
		 errorCode = HttpStatus.SC_OK;
		
		for (int i= 0;i<100;i++)
		{
			try {
				
				visit events = ResourceManager.getRM().loadEvents(i);
				
				if (events != null) {
					
					// The displayed number counts from 1, so slot 0 shows as 1.
					publishProgress("UPLOADING Events PLEASE WAIT: "+ Integer.toString(i+1)); 
					HttpClient hc = new DefaultHttpClient();
					HttpPost post = new HttpPost(controller.getEventUrl());
					StringEntity se = new StringEntity(events.getAsString(), "UTF-8");
					se.setContentType("text/xml");
					post.setEntity(se);
					HttpResponse rp = hc.execute(post);
					errorCode = rp.getStatusLine().getStatusCode();
					hc.getConnectionManager().shutdown();
					if( errorCode != HttpStatus.SC_OK ) {
						errorMessage=rp.getStatusLine().getReasonPhrase();
                        log.error("Events Upload Error : {}: {}", errorCode, errorMessage);
						break;
					}
					else {
						ResourceManager.getRM().deleteEventsFile(i);
                        log.info("Events Upload response OK: {}", rp.getStatusLine().getReasonPhrase());
					}
				}
			}
			catch (Exception e) {
				errorCode = -100;
				errorMessage=e.getMessage();
	        	log.error("Events Upload Error Exeception : ",e);
				break;
			}
		}
		return errorCode;
	}
	

	@Override
	protected void onProgressUpdate(String... values)
	{
		// A null title keeps the heading set in onPreExecute.
		showMessage(null,values[0]);
    }

	
	@Override
	protected void onPostExecute(Integer errorCode) {
		
		// Retry reconnects through runUpload. Give Up unlocks the UI and shuts wifi down. Success
		// does the same cleanup without a prompt.
		if (errorCode != HttpStatus.SC_OK){
        hideMessage();
    	AlertDialog.Builder alertbox = new AlertDialog.Builder(ChargingActivity.this);
        alertbox.setMessage("SERVER ERROR: Events not Posted!\n"+errorMessage);
        alertbox.setCancelable(true);
        alertbox.setTitle("EVENT SUBMIT ERROR: "+errorCode);
        alertbox.setPositiveButton("Retry", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
                runUpload();
            }
         });
        alertbox.setNegativeButton("Give Up!", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
    			enableInteraction();
    			wifiConnector.shutdownWifi();
              
            }
         });           
        
        alertbox.show();

	    	}
		else{
			enableInteraction();
				hideMessage();
			wifiConnector.shutdownWifi();
		}
	}
	

}
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Adding a trailing separator stops a sibling such as /data/base2 from matching /data/base. An
     * IOException counts as outside.
     */
    static boolean isWithinFolder(File folder, File target) {
    	try {
    		String base = folder.getCanonicalPath();
    		String path = target.getCanonicalPath();
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return path.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }

    /**
     * Outcome of one downloadFiles task: whether the entry succeeded, plus its index, which
     * onPostExecute uses to pick the next entry.
     */
    private class bresult{
    	public bresult(boolean _success,int _position){
    		this.success = _success;
    		this.position = _position;
    	}
    	public boolean success;
    	public int position;
    }

/**
 * Handles one remote entry per execution. It either deletes the entry, or downloads it to a temp
 * file and renames that into place. The local list is saved on success.
 */
private class downloadFiles extends AsyncTask <Integer,String,bresult> {

    //BACK GROUND TASKS

    @Override
    protected void onProgressUpdate(String... values)
    {
    
	    showMessage(null,values[0]);
    
    }	
	
    Updater u;
    
    public downloadFiles(Updater u){
    		this.u = u;
    }

	@Override
	protected bresult doInBackground(Integer... currpos) {
	    int downloadedSize = 0;
	    int totalSize = 0;
	    boolean success = true;
	    String currentFile ;
    	
    	// basePath is joined without a separator. With "/sd/tour/" and path "img/a.png", the temp
    	// file is /sd/tour/temp.dest and the destination is /sd/tour/img/a.png.
    	String basePath = controller.getBasePath();
    	String serverroot = u.getRemoteFileServer();
    	FileList fl = u.getRemoteFile(currpos[0]);
    	currentFile = fl.getPath();
		
    	String source =serverroot+"/"+currentFile;
    	String tempDest = basePath+"temp.dest";
    	String realDest = basePath+currentFile;
		
    	String s;
    	
    	int count = u.getRemoteCount();
    	
    	// The temp file's parent serves as the base directory. An entry whose destination resolves
    	// elsewhere is rejected before any delete or write, and returns failure for its index.
    	File baseDir = new File(tempDest).getAbsoluteFile().getParentFile();
    	if (baseDir == null || !isWithinFolder(baseDir, new File(realDest)))
    	{
    		log.error("Updater skipping file outside base path: {}", currentFile);
    		return new bresult(false, currpos[0]);
    	}
    	
    	// A deletion counts as success when the file is absent afterward, including when it never
    	// existed. Only then is the entry dropped from the local list.
    	if (fl.getAction()==FileList._action.delete)
    	{
    		File f = new File(realDest);
    		//DELETE
    		if (f.exists())
    		{
    			f.delete();
    		}
    		
    		if ( !f.exists()) {
    			success = true;
    			u.deleteLocalFile(fl);
    		}
    		else success = false;
    		
    		 s = String.format("%s\nprocessing File %d of %d\n, Deleting %s",
                    currentFile,
                    currpos[0]+1,
                    count,currentFile);
            publishProgress(s);


        }
    	else{
    		//DOWNLOAD
	    	try
	    	{
	    		URL url = new URL(source);
	    		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    	urlConnection.setRequestMethod("GET");
		    	urlConnection.setDoOutput(false);
		    	urlConnection.connect();
		    	// Data goes to one fixed temp file, which is overwritten on each download and
		    	// moved only after the stream ends.
		    	File file = new File(tempDest);


		    	OutputStream fileOut = new FileOutputStream(file);
		    	InputStream fileIn = new BufferedInputStream(urlConnection.getInputStream());
		    	
		    	// Returns -1 when the server sends no length, and the progress text then shows -1
		    	// as the total.
		    	totalSize = urlConnection.getContentLength();
		    	
		    	byte[] buffer = new byte[1024];
		    	int bufferLength = 0;
		    	 
		    	// read returns -1 at end of stream. A return of 0 also ends the loop.
		    	while ( (bufferLength = fileIn.read(buffer)) > 0 ) { 
		    		fileOut.write(buffer, 0, bufferLength); 
                    downloadedSize += bufferLength;
                    
                    s = String.format("%s\ndownloading File %d of %d\n%,d bytes of %,d bytes completed",
                                         currentFile,
                                         currpos[0]+1,
                                         count,
                                         downloadedSize, totalSize);
		    		   publishProgress(s);
		    	}
		    	
		    	fileOut.close();
		    	fileIn.close();
		    	urlConnection.disconnect();
		    	
		    	//CREATE THE PATH IG NEEDED
		    	File dir = new File(realDest).getParentFile();
		    	// mkdirs creates any missing parents. If it fails, the rename is skipped and the
		    	// entry fails.
		    	if (!dir.exists())success = dir.mkdirs();
		    	
		    	//COPY TO NEW LOCATION
		        File source1 = new File(tempDest);
		        File destFile = new File(realDest);

		        //RENAME TEMP FILE TO NEW FILE
		        if (success) success = source1.renameTo(destFile); 
		        
		        //ADD FILE TO LOCAL FILES LIST
		        if (success) u.addLocalFile(fl);
		        
	    	}
	    	catch (MalformedURLException MURL ){
	    		//error
	    		MURL.printStackTrace();
	    		success = false;
	    	}
	    	catch (IOException IOE ){
	    		//error
	    		IOE.printStackTrace();
	    		success = false;
	    	}  	
    	}
        // The local list is written after each successful entry rather than once at the end.
        if (success){
            u.saveLocal(controller.getBasePath()+"/localFiles.xml");
        }

		return new bresult(success, currpos[0]);
	}

	
	@Override
	protected void onPostExecute(bresult result) {
		 // Always moves to the next index, whatever the success flag says.
		 downloadFiles(u, result.position+1);

  }
	
}

	
	/**
	 * Sends the local file list as XML to the updater URL and hands the reply to the Updater,
	 * which fills the remote list that downloadFiles walks.
	 */
	private class postFiles extends AsyncTask<Void,String,Integer> {
		
	    //BACK GROUND TASKS
		String errorMessage;
        Updater u;
		
		 public postFiles(Updater u){
			 // Locks the UI on construction, because the Connected callback's hideMessage has just
			 // unlocked it.
			 disableInteraction();
            this.u = u;
		 }

		@Override
		protected void onPreExecute(){

					showMessage("Checking Files","UPLOADING FILE RESULTS PLEASE WAIT!");
		}		
		@Override
		protected Integer doInBackground(Void... v) {
			int errorCode;
			
			try {
				
					HttpClient hc = new DefaultHttpClient();
					HttpPost post = new HttpPost(controller.getServerUpdaterUrl());
					String s = u.getLocalAsString();
					StringEntity se = new StringEntity(s, "UTF-8");
					se.setContentType("text/xml");
					post.setEntity(se);
					HttpResponse rp = hc.execute(post);
					// The response body is read and parsed only on 200. Any other status keeps
					// just the reason phrase.
					errorCode = rp.getStatusLine().getStatusCode();
					if( errorCode == HttpStatus.SC_OK ) {
                        publishProgress("Parsing Received File List");
						String  responseXml = EntityUtils.toString(rp.getEntity());
                        u.processRemoteFileList(responseXml);
                        log.info("Updater Success Upload/DownLoad response OK: survey is {}", s);

					}
					else {
						errorMessage=rp.getStatusLine().getReasonPhrase();
                        log.error("Updater Error Upload/Download Error: {}: {}: {}", errorCode, errorMessage,s);
					}
				}
				catch (Exception e) {
					// Any exception, including a failure while parsing the reply, becomes -100.
					errorCode = -100;
					errorMessage=e.getMessage();
		        	log.error("Updater Error postSurvey Exeception: -100",e);

				}
			
			return errorCode;
		}
		
	
	    @Override
         protected void onProgressUpdate(String... values)
         {
     		showMessage(null,values[0]);
        }
		
		@Override
		protected void onPostExecute(Integer errorCode) {
			
			// Retry calls runUpdater, which rechecks the network and posts again over the current
			// connection. Give Up unlocks the UI and shuts wifi down.
			if (errorCode != HttpStatus.SC_OK){
                loadingDialog.dismiss();
            	AlertDialog.Builder alertbox = new AlertDialog.Builder(ChargingActivity.this);
                alertbox.setMessage("SERVER ERROR: FileList not Downloaded!\n"+errorMessage);
                alertbox.setCancelable(true);
                alertbox.setTitle("SURVEY SUBMIT ERROR: "+errorCode);
                alertbox.setPositiveButton("Retry", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        runUpdater();
                    }
                 });
                alertbox.setNegativeButton("Give Up!", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
            			enableInteraction();
            			wifiConnector.shutdownWifi();
                      
                    }
                 });           
                
                alertbox.show();
            }
			else{
                // Starts the download loop at index 0. With zero remote entries it goes straight
                // to running downloaded files and cleanup.
                int count = u.getRemoteCount();
                showMessage(null, "Files Available To Download: " + count);
                downloadFiles(u,0);
            }

		}

}	
	
}
