/*
 * Starts the tour activity once the device finishes booting, and only logs any other broadcast it
 * receives.
 */
package com.solrivo.library.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootController extends BroadcastReceiver {
	private static final String TAG = "SolriVo";

	@Override
	public void onReceive(Context context, Intent i) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())) {
			try {
				Intent launchTour = new Intent("com.solrivo.TOUR.MAIN"); 
				launchTour.addCategory(Intent.CATEGORY_DEFAULT);
				// A receiver's context is not an activity, so the new-task flag is needed to
				// launch one from it.
				launchTour.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				try{
					context.startActivity(launchTour);					
				} catch (Exception e){
					Log.e(TAG,"BootController onReceive Error "+e.toString()) ;
				}
			} catch(Exception e){
				Log.e(TAG,"BootController onReceive Error "+e.toString()) ;				
			}
		} else {
			Log.i(TAG, "BootController Received Unexpected Intent " + i.toString());
		}
	}
}
