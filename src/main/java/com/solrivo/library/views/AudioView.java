package com.solrivo.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.solrivo.library.R;
import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.facade.IHotspot;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/**
 * Shows a play/pause toggle and a seek bar for an AudioPlayer that can be handed between views.
 * init must run before setupAudioFile or any toggle or seek bar lookup, because setupMediaPlayer
 * inflates the layout that holds them. setupAudioFile then loads and prepares the source and sizes
 * the seek bar to its duration. While playing, a Timer refreshes the bar once a second.
 * DetachAudioPlayer and AttachAudioPlayer move the player in and out without releasing it, and
 * onCompletion resets the controls before the subclass hook runs.
 */
public abstract class AudioView extends RelativeLayout implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener 
{
	static String TAG = "AudioActivity";

	public AudioPlayer mediaPlayer;
	public SeekBar musicSeekBar;
	public int bufferPosition;
	public Timer timer;

	float ScaleX = 1;
	float ScaleY = 1;
	Context context;
	IHotspot hs;
	private AudioView(Context context)
	{
		super(context);
	}
	private boolean bShowSeekbar;
	
	public AudioView(Context context, IHotspot hs, boolean showSeekbar, AudioPlayer mp, float scaleX, float scaleY)
	{
		super(context);
		this.context = context;
		this.hs = hs;
		ScaleX = scaleX;
		ScaleY = scaleY;
		this.mediaPlayer = mp;
		this.bShowSeekbar = showSeekbar;
		
	}
	public void init()
	{
		setupMediaPlayer();
	}
	public abstract void processOnCompletion();

	public synchronized void onPause()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
		}
	}
	
	public synchronized void onDestroy()
	{
		// Release the player and clean up the timer
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		
	}
	@Override
	public void onCompletion (MediaPlayer pMp)
	{
		if (this.timer != null)
		{
			timer.purge();
			timer.cancel();
			timer = null;
		}
		// Both tracks are zeroed and the toggle unchecked so the controls show a stopped track
		// before the subclass hook runs.
		musicSeekBar.setProgress(0);
		musicSeekBar.setSecondaryProgress(0);	
		ToggleButton tb = (ToggleButton)findViewById(R.id.btn_play_pause);		
		tb.setChecked(false);
		processOnCompletion();  //Give the sub-class a chance to do something too
		
	}	
	private void setupSeekbar()
	{
		musicSeekBar = (SeekBar)findViewById(R.id.seek_bar);
		musicSeekBar.setOnSeekBarChangeListener(this);
		// Max is the duration in milliseconds, so progress can be set straight from
		// getCurrentPosition; both are zero when no player is attached.
		musicSeekBar.setMax(this.getDuration());
		musicSeekBar.setProgress(this.getCurrentPosition());
		musicSeekBar.setSecondaryProgress(this.getBufferPercentage());
		if (!bShowSeekbar)
			musicSeekBar.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onProgressChanged (SeekBar pSeeker, int pProgress, boolean pUser)
	{
		// Only user drags seek; the timer's own setProgress calls arrive with pUser false and so
		// never feed back into seekTo.
		if (pUser)
		{
			seekTo(pProgress);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{			
	}
	public int getBufferPercentage(){
		return this.bufferPosition;
	}
	public int getCurrentPosition(){
		int result = 0;
		if (mediaPlayer != null)
		{
			result = mediaPlayer.getCurrentPosition();
		}
		
		return result;
	}
	public int getDuration(){
		int result = 0;
		if (mediaPlayer != null)
		{
			result = mediaPlayer.getDuration();
		}
		return result;
	}
	public void start(){			
		// An already-playing player is left alone, which keeps a second Timer from being started
		// on top of the first.
		if(mediaPlayer != null && !mediaPlayer.isPlaying() ){
			((ToggleButton)findViewById(R.id.btn_play_pause)).setChecked(true);
			mediaPlayer.start();				
			updateSeekbarTask();
		}
	}

	private void updateSeekbarTask()
	{
		// A fresh Timer is made on each start because a cancelled java.util.Timer cannot schedule
		// again, and pause cancels it.
		timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Locked so onDestroy or DetachAudioPlayer cannot drop the player mid-update.
				synchronized (AudioView.this)
				{
					musicSeekBar.setMax(getDuration());
					musicSeekBar.setProgress(getCurrentPosition());
					musicSeekBar.setSecondaryProgress(getBufferPercentage());
				}
			}
		};
		timer.scheduleAtFixedRate(task, 1000, 1000);
	
	}
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			if (timer != null) timer.cancel();
		}			
	}
	public void seekTo(int pTime) {
		if (mediaPlayer != null)
			mediaPlayer.seekTo(pTime);
	}
	protected void setBufferPosition(int pProgress){
		bufferPosition = pProgress;
	}
	protected void setupMediaPlayer()
	{
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View v = mInflater.inflate(R.layout.audio_player, null, false);
		v.setVisibility(View.VISIBLE);
		this.addView(v);

		ToggleButton tb = (ToggleButton)findViewById(R.id.btn_play_pause);

		StateListDrawable states = new StateListDrawable();
		// Image 1 of the hotspot becomes the unchecked face and image 2 the checked face; each
		// stream is closed as soon as it is decoded.
		InputStream is = ResourceManager.getRM().getResourceStream(hs.getOwner().getId(),hs.getImageAtIndex(1));
		Bitmap b = BitmapFactory.decodeStream(is);
		IOUtils.closeQuietly(is);
		Drawable d1 = new BitmapDrawable(getResources(), b);

		is = ResourceManager.getRM().getResourceStream(hs.getOwner().getId(),hs.getImageAtIndex(2));
		b = BitmapFactory.decodeStream(is);
		IOUtils.closeQuietly(is);
		Drawable d2 = new BitmapDrawable(getResources(), b);
		
		//Size of the image, used to scale the button
		int w1 = b.getWidth(); 
		// Only the second image sets the size; for example a 64x32 image with scales 1.5 and 2
		// gives a minimum of 96x64.
		int h1 = b.getHeight(); 
		
		states.addState(new int[] {android.R.attr.state_checked }, d2);
		// The empty state set matches every state, so it must come after the checked entry or it
		// would always be chosen.
		states.addState(new int[] {  }, d1);

		//Scale the button to the image size
		tb.setMinimumWidth((int)(w1 * ScaleX));
		tb.setMinimumHeight((int)(h1 * ScaleY));
		
		tb.setBackgroundDrawable(states);
		tb.invalidate();

		tb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i(TAG,"playAudioButton Pressed");
				if (((ToggleButton)v).isChecked()){
					start();					
				}
				else{
					pause();
					if (timer != null) timer.cancel();
				}
			}
		});
	}
	public void setupAudioFile(String file)
	{
		try 
		{
			if (file.startsWith("android.resource://"))
			{
				Uri uri = Uri.parse(file);
				mediaPlayer.setDataSource(context, uri);
			}
			else
				mediaPlayer.setDataSource(file);
			// prepare blocks until the source is ready, after which the duration is known and
			// setupSeekbar can size the bar; any failure here detaches the player from this view.
			mediaPlayer.prepare();
			setupSeekbar();
		} 
		catch (Exception e) {e.printStackTrace(); DetachAudioPlayer();}
	}
	public synchronized void DetachAudioPlayer()
	{
		// Clearing the listener keeps completions from touching this view's controls; the player
		// is only dropped, not released, so it can go on playing for another view.
		if (mediaPlayer != null)
			mediaPlayer.setOnCompletionListener(null);
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
		mediaPlayer = null;
	}
	public boolean AttachAudioPlayer()
	{
		boolean retval = false; 
		// mediaPlayer must be set to a non-null player before this call, as it is used without a
		// check. Returns true only when the player is already playing; in that case the timer,
		// seek bar and checked toggle are brought back in step with it.
		mediaPlayer.setOnCompletionListener(this);
		if (mediaPlayer.isPlaying())
		{
			updateSeekbarTask();
			setupSeekbar();
			((ToggleButton)findViewById(R.id.btn_play_pause)).setChecked(true);
			retval = true;
		}
		return retval;
	}
}
