/*
 * Builds an audio-player hotspot. doSetup, called from AHotspot.onSetup, wraps an AudioView around
 * the shared AudioPlayer passed in, positions it with calcHSPos, and either reattaches to that
 * player or loads the first media item's file. setupComplete then starts playback when that item
 * is marked autoplay, and doCleanUp detaches the view from the player.
 */
package com.solrivo.library.hotspots;

import android.view.View;
import android.widget.FrameLayout;

import com.solrivo.library.controllers.ResourceManager;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IMedia;
import com.solrivo.library.views.AudioPlayer;
import com.solrivo.library.views.AudioView;
import com.solrivo.library.views.ScreenActivity;

public class hsAudioPlayer extends AHotspot {

	AudioPlayer _ap;
	
	public hsAudioPlayer(ScreenActivity sa, IHotspot hs, AudioPlayer ap) {
		super(sa,hs);
		_ap = ap;
	}

	@Override
	public View doSetup() {
		IMedia zm = _hs.getzMediaAtIndex( 0);
		// The anonymous subclass passes completion to the screen activity only when the hotspot
		// defines an action on completion.
		AudioView aa = new AudioView(_sa, _hs, zm.getShowSeekbar(),_ap, _sa.getScaleX(), _sa.getScaleY() ) {
			
			@Override
			public void processOnCompletion() {
				if( hsAudioPlayer.this._hs.getActionOnComplete() != null) {
					hsAudioPlayer.this._sa.actionProcessOnCompletion(hsAudioPlayer.this._hs);
				}
			}
		};
		FrameLayout.LayoutParams lp = calcHSPos( _hs);
		aa.setLayoutParams( lp);
		aa.init();
		if( aa.AttachAudioPlayer() == false) {
			// this must be first time around create audio file and media player
			aa.setupAudioFile( ResourceManager.getRM().getResourceVideo(_hs.getOwner().getId(), zm.getMedia() ));
		}
		return aa;
	}

	
	@Override
	public void setupComplete() {
		super.setupComplete();
		IMedia zm = _hs.getzMediaAtIndex( 0);
		// start playing straight away if autoplay is set
		if( zm.getAutoPlay()) {
			// _v is the AudioView returned by doSetup, because onSetup stores it before
			// setupComplete runs.
			AudioView aa = (AudioView) _v;
			aa.start();
		}
	}

	@Override
	public void doCleanUp() {
		AudioView aa = (AudioView) _v;
		aa.DetachAudioPlayer();
	}

}
