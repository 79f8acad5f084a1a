/*
 * A media item by kind (image, audio, video, web or map), with its source, a down image, and
 * autoplay, controller, seekbar and volume flags.
 */
package com.solrivo.library.facade;

public interface IMedia {
	public enum _type { 
		none, image, audio, video, web, map
	};
	
	/* properties */
	IMedia._type getType();
	String getMedia();
	String getDownImage();
	boolean getAutoPlay();
	boolean getHasController();
	boolean getShowSeekbar();
	boolean getHasVolume();
}
