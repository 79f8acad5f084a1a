/*
 * An action belonging to a hotspot or geo spot. It is either parsed from XML, where every element
 * is optional, or built in code through the two-argument constructor plus addVariable and
 * addJumpTo. Getters turn absent parts into neutral values: event none, media type none and an
 * empty media string. The process and activate methods hand stored variable commands, the timer
 * trigger, location control and tour start on to other objects. The owner is not part of the XML;
 * Hotspot sets it after parsing.
 */
package com.solrivo.library.models;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.IAction;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IMedia;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.IVariableCmd;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "action")
public class Action implements IAction {

    /**
     * A null event is reported as none by getEvent, and Hotspot.getAction uses actions with event
     * none as its fallback.
     */
    @Attribute(required = false)
    private _eventType event = null;

    @Element(name = "setLang", required = false)
    private String lang = null;

    @Element(required = false)
    private zMedia media = null;

    @Element(name = "jumpTo", required = false)
    private Poi jumpPoi;

    @ElementList(inline = true, name = "variable", required = false)
    private ArrayList<VariablesCmd> variables = null;

    @Element(required = false)
    private Command command=null;

    @Element(required = false)
    private String startTour=null;

    @Element(required = false)
    private boolean resetVisited = false;

    /**
     * loadSurvey and imageIndex stay at -1 when their elements are absent.
     */
    @Element(required = false)
    private int loadSurvey = -1;

    @Element(required = false)
    private int imageIndex = -1;

    @Element(required = false)
    private _locationScannerControl locationControl = null;

    @Element(required = false)
    private VariablesCmd timerTrigger=null;

    /**
     * owner is not annotated, so parsing leaves it null until setOwner is called.
     */
    private IHotspot owner;
    /**
     * recycleable is not serialized; only the two-argument constructor sets it.
     */
    private boolean recycleable = false;

    public Action() {
    }

    public Action(IHotspot owner, boolean recycleable) {
        this.owner = owner;
        this.recycleable = recycleable;
    }

    /**
     * The list is created lazily, so parsed actions without variables keep null. Each call
     * appends, and duplicate names are appended too.
     */
    public void addVariable(String name, String value) {
        if (variables == null) {
            variables = new ArrayList<VariablesCmd>();
        }

        VariablesCmd vc = new VariablesCmd(name, value);
        variables.add(vc);
    }

    /**
     * A null or empty argument clears any earlier jump target.
     */
    public void addJumpTo(String poi) {
        if (poi == null || poi.length() == 0)
            jumpPoi = null;
        else
            jumpPoi = new Poi(poi);
    }

    public IMedia._type getMediaType() {
        return media != null ? media.getType() : IMedia._type.none;
    }

    public String getMedia() {
        return media != null ? media.getMedia() : "";
    }

    public String getLang() {
        // An empty setLang is returned as null, so callers only need a null check: "" gives null,
        // while "de" is returned unchanged.
        return lang != null && lang.length() == 0 ? null : lang;
    }

    public IPoi getJumpPoi() {
        return jumpPoi;
    }

    public boolean getResetVisited() {
        return resetVisited;
    }

    public void setOwner(IHotspot hs) {
        owner = hs;
    }

    public IHotspot getOwner() {
        return owner;
    }

    /**
     * The commands run in list order: parsed order first, then the order of addVariable calls.
     */
    public void processVariables() {
        if (variables != null)
            for (IVariableCmd vc : variables)
                vc.process();
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public int getLoadSurvey() {
        return loadSurvey;
    }

    public _eventType getEvent() {
        return (event == null ? _eventType.none : event);
    }

    public _locationScannerControl getLocationControl() {
        return locationControl;
    }

   	/**
   	 * Returns whether a timer trigger was present and activated.
   	 */
   	public boolean activateTimerTrigger() {
   		if( timerTrigger == null )
   			return false;
   		timerTrigger.activateTimer();
   		return true;
   	}
   	public boolean activateLocationControl() {
   		if( locationControl == null )
   			return false;
   		
   		// Forwards to the shared TourController instance.
   		TourController.getTourController().zlocControl( locationControl );
   		return true;
   	}

     public Command getCommand() {
         return command;
    }

    public IMedia getzMedia() {
        return media;
    }

    public void processStartTour() {
        if( startTour != null)
            TourController.getTourController().incrementTourCounter(startTour);
    }
}
