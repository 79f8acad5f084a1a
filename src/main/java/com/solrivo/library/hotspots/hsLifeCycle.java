package com.solrivo.library.hotspots;

import android.view.View;

/**
 * Call order: onSetup, then setupComplete once all hotspots of the POI are set up, then onCleanUp
 * before removal. setData may be called by other hotspots at any time after setup.
 */
public interface hsLifeCycle {

	/**
	 * called to create and set up the hotspot view
	 */
	public abstract void onSetup();
	
	/**
	 * called just before we remove the hotspot from the parent view container
	 */
	public abstract void onCleanUp();

	/**
	 * called once the setup is complete on all hotspots for a POI
	 */
	public abstract void setupComplete();
	
	/**
	 * style changes may need the stylable view from the hotspot
	 * @return the hotspot view
	 */
	public abstract View getView();
	
	/**
	 * Give hot spot some data
	 * @param data the data for the hotspot
	 */
	public abstract void setData(Object data);
	
}
