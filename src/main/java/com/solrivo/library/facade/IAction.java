/*
 * Describes what a hotspot does on one event type (create, click or complete). It gives the media
 * or image to show, a command, survey loading, location-scanner and timer control, a POI to jump
 * to and a visited reset. Variables and jump targets are added, and separate steps process
 * starting a tour and the variables.
 */
package com.solrivo.library.facade;

import com.solrivo.library.models.Command;

public interface IAction {
	public enum _eventType { none, onCreate, onClick, onComplete };
	public enum _locationScannerControl {pause, stop, start};
	
	_eventType getEvent();
	int getImageIndex();
	int getLoadSurvey();
	
	boolean activateLocationControl();
	boolean activateTimerTrigger();
	_locationScannerControl getLocationControl();
	
	IMedia getzMedia();
	String getMedia();
	IMedia._type getMediaType();
	String getLang();
	Command getCommand();
	boolean getResetVisited();
	IPoi getJumpPoi();
	
	void processStartTour();
	void processVariables();
	void addVariable(String variable, String value);
	
	void addJumpTo(String jumpTo);
	
	IHotspot getOwner();
}
