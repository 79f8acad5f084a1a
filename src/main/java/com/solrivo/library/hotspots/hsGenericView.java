package com.solrivo.library.hotspots;

import android.view.View;

import com.solrivo.library.facade.IHotspot;

/*
 * use to include a view in a screen hotspot
 */

public class hsGenericView extends AHotspot {
	
	/**
	 * Wraps an existing view without a screen activity or scale, so calcHSPos must not run on it.
	 */
	public hsGenericView( View v, IHotspot hs) {
		super( v);
		_hs = hs;
	}
	
	@Override
	protected View doSetup() {
		return _v;
	}

	@Override
	protected void doCleanUp() {
	}

}
