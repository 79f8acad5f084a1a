/*
 * Describes a spot tied to a scanner trigger, with an image, image offsets, popup flag, action,
 * title and an optional enabling condition. findClosest picks one spot from a list using the
 * trigger scanner. The trigger type of the first spot the scanner recognises decides whether spots
 * are compared by GPS distance from a position or by Wi-Fi value. getEnabled defers to the
 * enabledIf variable check.
 */
package com.solrivo.library.models;

import android.util.Log;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.facade.IGeoSpot;
import com.solrivo.zloc.dataModel.datum;
import com.solrivo.zloc.dataModel.trigger;
import com.solrivo.zloc.tpScanner.gpsUtils;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root (name="geoSpot")
public class geoSpot implements IGeoSpot {

    @Attribute( required=false)
    private boolean popup = false;
	
    @Attribute( required=false)
    private float x = -1f;
	
    @Attribute( required=false)
    private float y =-1f;
    
    @Attribute( required=false)
    private String image;


    @Attribute( required=false)
    private float imageOffsetX = -1f;

    @Attribute( required=false)
    private float imageOffsetY = -1f;

    @Attribute( required=false)
    private String title = null;


    // Used by the serialiser when reading XML.
    private geoSpot() {}

    // Latitude is stored in x and longitude in y.
    public geoSpot(String trigger,float lat,float lng, String image, float imageOffsetX, float imageOffsetY, boolean popup, Action action, String title,boolean recyclable) {
		triggerId = trigger;
		x=lat;
		y=lng;
		this.image = image;
		this.imageOffsetX = imageOffsetX;
		this.imageOffsetY = imageOffsetY;
		this.popup = popup;
		this.recycleable = recyclable;
		this.action = action;
		this.title = title;
	}

    // Not annotated, so only the full constructor can set it.
    boolean recycleable = false;
	
	@Attribute(name="trigger", required=true)
	private String triggerId;

    @Element(required=false)
    private Action action;

    @Element(required=false)
    private VariablesCmd enabledIf;


	@Override
	public String getTrigger()  {
		return triggerId;
	}
	
	@Override
    public float getX() {
		return x;
	}

	@Override
    public float getY() {
		return y;
	}
	

	@Override
    public String getImage() {
		return image;
	}


	@Override
    public boolean popup() {
		return popup;
	}

    public static geoSpot findClosest(ArrayList<geoSpot> geoSpots, datum gpsPoint) {

        // Spots whose triggers the scanner does not know are skipped; the first known one fixes
        // the type for the whole list.
        trigger.TriggerTypes tt=null;
        for (geoSpot gs:geoSpots){
            String st = gs.getTrigger();
            tt=TourController.getTourController().getTS().getTriggerType(st);
            if(tt!=null)
                break;
        }
        if(tt!=null) {
            switch (tt) {
                case GPS:
                    return findClosestGps(geoSpots,gpsPoint);
                case WIFI:
                    return findClosestWifi(geoSpots);
                default:
                    // Only active when assertions are enabled; otherwise other types fall through
                    // to null.
                    assert false: "Unexpected case" + tt;
                    break;
            }
        }
		return null;
	}
	
	
	private static geoSpot findClosestGps(ArrayList<geoSpot> geoSpots,datum gpsPoint) {
        // No position means no GPS choice.
        if (gpsPoint==null) {
            return null;
        }
        geoSpot retGS = null;
        // Starting bound; a spot wins only if strictly nearer, so ties keep the earlier spot.
        float distance = 10000000f;


        try {
            for (geoSpot gs : geoSpots) {
                datum d_gs = TourController.getTourController().getTS().getTriggerDatum (gs.getTrigger());

                float distanceTo = gpsUtils.calcDistance (d_gs, gpsPoint);

                if (distanceTo < distance) {
                    distance = distanceTo;
                    retGS = gs;
                }
            }
        } catch (Exception e) {
            // An exception ends the scan but keeps the best spot found so far.
            Log.e ("geoSpot", "ERROR: geoSpot.findClosestGps ()");
            e.printStackTrace ();
        }
        return retGS;
    }
	
	private static geoSpot findClosestWifi(ArrayList<geoSpot> geoSpots) {
		geoSpot retGS = null;
		double distance = 10000000d;
		
		for (geoSpot gs:geoSpots) {
			double distanceTo = TourController.getTourController().getTS().getTriggerWifiK(gs.getTrigger());
			// Only values under 100 count: with 120, 40 and 60 the spot at 40 wins, and with none
			// under 100 the result is null.
			if (distanceTo < 100 && distanceTo < distance) {
				distance=distanceTo;
				retGS = gs;
			}
		}
		return retGS;
	}

	@Override
    public Action getAction() {
		return action;
	}


	@Override
    public boolean getRecycleable() {
		return recycleable;
	}


	
	
	@Override
    public float getImageOffsetX() {
		return imageOffsetX;
	}


	
	@Override
    public float getImageOffsetY() {
		return imageOffsetY;
	}


	
	@Override
    public String getTitle() {
		return title;
	}


	@Override
    public boolean getEnabled () {
        // No condition means always enabled.
        return enabledIf==null ? true : enabledIf.check();
	}	
}
