/*
 * A point at X/Y with image, trigger, title and action, popup, recycle and enabled flags, and
 * float image offsets.
 */
package com.solrivo.library.facade;

import com.solrivo.library.models.Action;

public interface IGeoSpot {
	float getX();
	float getY();
	String getImage();
	String getTrigger();
	String getTitle();
	Action getAction();
	boolean popup();
	boolean getRecycleable();
	boolean getEnabled();
	float getImageOffsetX();
	float getImageOffsetY();
}
