package com.solrivo.library.views;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

/*
 * @Description: An MediaPlayer with MediaController Gui.
 * 
 */
public class AudioPlayer extends MediaPlayer implements MediaController.MediaPlayerControl
{
	private MediaController mediaController;
	private View Parent;
	
	private AudioPlayer(){}

	public AudioPlayer(View parent) {
		super();

		Parent = parent;
	}
	
	public void createControllerPlayer(boolean hasVolume)
	{
		mediaController = new zMediaController(Parent.getContext(), hasVolume);
	    mediaController.setMediaPlayer(this);
	    mediaController.setAnchorView(Parent);
	    
		// Returning false leaves the touch unconsumed, so the anchor view's own touch handling
		// still runs after the controller is shown.
		Parent.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Show the controller whenever the anchor view is touched
				showMediaController();
				return false;
			}
		});
	}
	
	@Override
	public void setDataSource (String path) throws IOException, IllegalArgumentException, IllegalStateException
	{
		// Such strings are parsed into a Uri and loaded with the parent view's Context, since the
		// plain string overload takes file paths; every other path goes to that overload.
		if (path.startsWith("android.resource://"))
		{
			Uri uri = Uri.parse(path);
			setDataSource(Parent.getContext(), uri);
		}
		else
		{
			super.setDataSource(path);
		}
	}
	
	private void cleanupMediaController()
	{
	    if (mediaController != null) 
	    {
	    	mediaController.hide();
	    	mediaController = null;
	    	Parent.setOnTouchListener(null);
	    }
	}
	
	@Override 
	public void reset (){
		super.reset();
		cleanupMediaController();
	}
	@Override 
	public void release (){
		super.release();
		cleanupMediaController();
	}
	public void showMediaController()
	{
	    if ((mediaController != null) )
	    {
	    	mediaController.show();
	    }
		
	}

	@Override
	public boolean canPause()
	{
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return true;
	}

	@Override
	public boolean canSeekForward()
	{
		return true;
	}

	@Override
	public int getBufferPercentage()
	{
		return 0;
	}
}
