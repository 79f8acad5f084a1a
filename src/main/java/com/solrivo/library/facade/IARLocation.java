/*
 * Getters for one AR location: an image, its trigger, and a scale and offset.
 */
package com.solrivo.library.facade;

public interface IARLocation {
	String getImage();
	String getTrigger();
	float getScale();
	float getOffset();
}
