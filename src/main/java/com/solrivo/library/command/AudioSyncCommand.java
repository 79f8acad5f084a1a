/*
 * Runs a one-off audio position sync over a dedicated Wi-Fi network and hands the result to a
 * callback. The constructor does the setup: it pauses trigger scanning, then disconnects all Wi-Fi
 * and connects to the given network. The connector's Connected callback starts the task, and the
 * notConnected callback ends the sync at once. The background work may request a start URL, then
 * fetches the position after a delay on a timer thread. Every path ends in syncDone, which drops
 * Wi-Fi, calls playAudio with the position and resumes scanning.
 */
package com.solrivo.library.command;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.ITourActivity;
import com.solrivo.library.zWifiConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioSyncCommand extends AsyncTask<Void, Void, Boolean>{
	static Logger log = LoggerFactory.getLogger(AudioSyncCommand.class);

	private ITourActivity screenActivity;
	/**
	 * Stays 0 unless the position request parses, so every failure path passes 0 plus nothing to
	 * playAudio.
	 */
	private int syncPos = 0;
	protected AudioSyncCallback callback;
	private String url;
	private int offset;
	private String startUrl=null;
	private int startDelay=0;

	
	private zWifiConnector wifiConnector;
	
	/**
	 * The constructor starts the whole sync, and execute is triggered only from the Connected
	 * callback, so callers must not execute the task again because AsyncTask allows one run.
	 */
	public AudioSyncCommand(ITourActivity screenActivity, String ssid, String password, String url, int offset, String startUrl, int startDelay, AudioSyncCallback callback){
		this.screenActivity = screenActivity;
		this.url = url;
		this.offset = offset;
		this.callback = callback;
		this.startUrl = startUrl;
		this.startDelay = startDelay;
		if (TourController.getTourController().getTS().isActive()){
			TourController.getTourController().getTS().pauseTriggerScan();
		}
		wifiConnector = new zWifiConnector((Activity) screenActivity, ssid, password) {
			@Override
			protected void updateMessage(String statusDisplayString) {
				log.info(statusDisplayString);
			}		
			@Override
			protected void notConnected() {
				syncDone();				
			}
			@Override
			protected void Connected() {
				execute();				
			}
		};
		wifiConnector.disconnectAllWifi();
		wifiConnector.connect();			

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try{
		    ConnectivityManager connMgr = (ConnectivityManager) ((Activity) screenActivity).getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		    // With no active or connecting network the sync ends at once and playAudio receives 0.
		    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
		    	// If a start URL is set, request it before reading the position
		    	if (startUrl!=null && startUrl.length()>0){
					InputStream inputStream = null;
					try{
						URL uri = new URL(startUrl);
						inputStream = uri.openStream();
						// The start URL's response is read to the end and then discarded, and any
						// failure is only logged, so the position request still follows.
						BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			             StringBuilder out = new StringBuilder();
			             String response=null;
			             response = in.readLine();
			             while (response != null) { 
			                out.append(response); 
			                response = in.readLine(); 
			             }
					} catch (Throwable e){
						log.error("Error syncing audio for url: "+url, e);
					} finally {
						if (inputStream!=null ){
							try{
								inputStream.close();
							} catch (IOException e){}
						}
					}					
		    	}
		    	
				// A daemon timer does not keep the process alive, and the request runs startDelay
				// milliseconds later, so doInBackground returns true before the sync has finished.
				Timer getPositionTimer = new Timer(true);
		    	getPositionTimer.schedule( new TimerTask(){
		    		public void run(){
						InputStream inputStream = null;
						try{
							URL uri = new URL(url);
							inputStream = uri.openStream();
							BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
				             StringBuilder out = new StringBuilder();
				             String response=null;
				             response = in.readLine();
				             while (response != null) { 
				                out.append(response); 
				                response = in.readLine(); 
				             }
				             // Lines are joined without separators and parsed as one integer. For
				             // example, a body "1200" with offset 300 gives 1500, while a
				             // non-numeric body throws, is logged and leaves syncPos unchanged.
				             syncPos=Integer.parseInt(out.toString());
				             syncPos+=offset;
						} catch (Throwable e){
							log.error("Error syncing audio for url: "+url, e);
						} finally {
							if (inputStream!=null ){
								try{
									inputStream.close();
								} catch (IOException e){}
							}
							// Called from finally, so the callback fires whether the request
							// succeeds or fails.
							syncDone();
						}						
		    		}
		    	},startDelay);
		    } else {
		    	syncDone();
		    }		    
		} catch(Exception e){
			log.error("AudioSyncCommand syncAudio Exeception",e);
			syncDone();
		}
		return true;
	}

	/**
	 * Kept empty because completion is reported through syncDone, not through the task result.
	 */
	@Override
	protected void onPostExecute(Boolean result) {	
	}
	
	/**
	 * It may run on the timer thread, the background thread or the connector's thread. Errors from
	 * disconnecting are swallowed so that playAudio and the rescan still happen.
	 */
	private void syncDone(){
		try{wifiConnector.disconnectAllWifi();} catch(Throwable t){}
		callback.playAudio(syncPos);
		if (TourController.getTourController().getTS().isPaused()){
			TourController.getTourController().getTS().startTriggerScan();
		}
	}

	@Override
	protected void onPreExecute() {}	
	
	/**
	 * These values only take effect if they are set before doInBackground reads them.
	 */
	public void setStartUrl(String startUrl){ this.startUrl = startUrl; }	
	public void setStartDelay(int startDelay){ this.startDelay = startDelay; }
	
	public interface AudioSyncCallback {
		void playAudio(int pos);
	}
}
