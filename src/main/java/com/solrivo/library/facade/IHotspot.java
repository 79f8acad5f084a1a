/*
 * Contract for one on-screen element of a POI, whose kind _type gives, ranging from buttons and
 * timers to media players, AR views, maps and lists. Getters cover position, size and alignment,
 * images and indexed media, text styling, a query, geo spots, AR and map settings, and the create,
 * click and complete actions. Setters change runtime state: position, text, button state, shown
 * image index and lifecycle. setOwner links the hotspot to its POI, which getOwner returns.
 */
package com.solrivo.library.facade;

import com.solrivo.library.hotspots.hsLifeCycle;
import com.solrivo.library.models.ARLocation;
import com.solrivo.library.models.geoSpot;
import com.solrivo.library.models.zMedia;
import com.solrivo.library.models.zText;

import java.util.ArrayList;

public interface IHotspot {
	public enum _type {
		button, timer, videoPlayer, AR, imageGallery, imageSwitcher, 
		geoSpot, scrollImage, backButton, scrollText, editText, audioPlayer, map,list
	}
	
	public enum _horizontalAlign {
		left, center, right, justify
	}
	
	public enum _verticalAlign {
		top, center, bottom
	}
		
	/* begin properties */		
	/* xml represented properties */
	_type getType();
	int getX();
	int getY();
	int getWidth();
	int getHeight();
	String getId();
	boolean getEnabledIf();
	boolean getUseWebview();
	
	_horizontalAlign getHorizontalAlign();
	_verticalAlign getVerticalAlign();

	IQuery getQuery();
	
	String getImage();
	zMedia getzMediaAtIndex(int index);
	String getImageAtIndex(int index) ;
	/**
	 * Image offsets come back as strings here, while IGeoSpot returns its image offsets as floats.
	 */
	String getImageOffsetX();
	String getImageOffsetY();
	String getImageDown();
	int getImageScrollerInitialWidth();
	int getImageScrollerInitialHeight();
	float getImageScrollerMaxZoom();
	
	String getVariable();
	
	zText getTextObj();
	String getText();
	long getTextColor();
	float getTextSize();
	boolean getTextBold();
	_horizontalAlign getTextHorizontalAlignment();
	_verticalAlign getTextVerticalAlignment();
	
	ArrayList<geoSpot> getGeoSpots();
	ArrayList<ARLocation> getARLocations();
	IARAttributes getARAttributes();
	ImapAttributes getMapAttributes();
	
	IAction getActionOnCreate();
	IAction getActionOnClick();
	IAction getActionOnComplete();

	
	/* hotspot machetry */
	hsLifeCycle getLifeCycle();
	int getButtonState() ;
	
	/* end properties */
	
	public IAction getAction(IAction._eventType event);
	public void addGeoSpot(IGeoSpot geoSpot);
	public void recycleGeoSpots();
	
	/* stateType machetry */
	void setImageIndex(int index);
	IPoi getOwner();
	void setOwner(IPoi owner);
	void setButtonState(int buttonState);
	void setLifeCycle(hsLifeCycle lifeCycle);
	void setText(String text);
	void setX(int x);
	void setY(int y);
}
