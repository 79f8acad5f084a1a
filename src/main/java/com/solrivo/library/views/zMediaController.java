/*
 * Adds a music-volume slider to the standard media controller when built with hasVolume.
 * setAnchorView inflates the slider and adds it, show syncs it with the current stream volume, and
 * volume keys move the slider, whose listener sets the stream volume. volumeBar exists only after
 * setAnchorView, so with volume on that call must come before show or a volume key. Without
 * hasVolume mAM stays null and each override uses the base behaviour.
 */
package com.solrivo.library.views;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.solrivo.library.R;

/**
 * Subclass of MediaController to allow control over volume
 */
public class zMediaController extends MediaController {
	 /**
	  * Non-null only when volume control is on, and it serves as the flag every override checks.
	  */
	 AudioManager mAM = null;
	 private SeekBar volumeBar;
	 private int mMaxVolume ;
	public zMediaController(Context context,boolean hasVolume) {
		super(context);
		if(hasVolume){
			mAM = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// The slider maximum is set to this value, so one slider step is one volume step.
			mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		boolean retVal=true;
	     if(mAM == null){
	    	 retVal = super.onKeyDown (keyCode, event);
	     }
	     else {
		int curVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if(curVolume < mMaxVolume){
					curVolume++;
					// Setting the progress fires onProgressChanged, which applies the volume; the
					// key event is consumed because retVal stays true.
					volumeBar.setProgress(curVolume);
				}
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if(curVolume > 0){
					curVolume--;
					volumeBar.setProgress(curVolume);
				}
				break;
				
			default:
				retVal = super.onKeyDown (keyCode, event);
		}
	     }

		return retVal;
	}
	

	@Override
	public void show(int timeout) {
		//Update volume bar
		if(mAM != null){
			int curVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeBar.setProgress(curVolume);
		}
		super.show(timeout);
	}
	
	
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		if(mAM != null){
			LayoutInflater inflate = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			View v = inflate.inflate(R.layout.media_volume_control, null);
			volumeBar = (SeekBar)v.findViewById(R.id.seekBar1);
			volumeBar.setMax(mMaxVolume);
			volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					//Keep view alive
					show();
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					//Stay shown while held (an hour); onStopTrackingTouch restores the timeout
					show(3600000);
					
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// Flag 0 sets the volume without showing the system volume UI.
					mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					show();
				}
				
			});
				
			// The slider gets a fixed width of 400 and is centred horizontally in the controller.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			
			addView(v,lp);
		}
		
	}
	

}
