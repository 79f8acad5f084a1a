/*
 * Models one point of interest of a tour as read from XML by the Simple framework. After reading,
 * fixHotspot makes this poi the owner of every hotspot and passes the poi-level image and action
 * to the first hotspot, which getAction and getImage then read. Visited state lives in an
 * unserialised field. getIsVisited can fill it from the TourController variable "poi.<id>", and
 * changes are written back there only when persist is set. runQuery expands variables in the query
 * text, runs it through dbHelper and stores each result column as a tour variable. create builds
 * an independent copy through a serialise-and-read round trip.
 */
package com.solrivo.library.models;

import android.database.Cursor;
import android.util.Log;

import com.solrivo.library.controllers.TourController;
import com.solrivo.library.db.dbHelper;
import com.solrivo.library.facade.IAction;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.ITour;
import com.solrivo.library.facade.ITrigger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.Persister;

@Root (name="poi")
public class Poi implements IPoi {


    @ElementList(inline=true, required=false)
    private ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();

    // Held only between reading and the commit step, where it becomes the first hotspot's click
    // action.
    @Element(name="action",required=false)
    private Action tempAction;                // Read only for Serialisation

    // Handed with tempAction to the first hotspot in fixHotspot; getImage reads it back from
    // there.
    @Element(name="image",required=false)
    private String tempImage;

    // Id of another poi that Tour.isValidTriggerPOI requires to be visited before this one can be
    // found by trigger.
    @Element(required=false)
    private String  onlyAfter;

    @Attribute(name="template",required=false)
    private boolean useTemplate = false;

    @Attribute(required=false)
    private ITour._orientation orientation = ITour._orientation.preferred;

    @Attribute(name="hidden",required=false)
    private boolean isHidden = false;


    // When true, visited changes are written to the TourController store under "poi.<id>".
    @Attribute(required=false)
    private boolean persist = false;

    // -1 means unset; Tour's size methods then fall back to the tour-level value.
    @Attribute(required=false)
    private int preferredWidth = -1;

    @Attribute(required=false)
    private int preferredHeight = -1;

    @Element(required=false)
    Query query = null;


    @Attribute
    protected String id;


    @Element(required=false)
    private float bearing = -1000f;

    // Lets FindPoiByTrigger return this poi again after it has been visited.
    @Attribute(required=false)
    private boolean isRevisitable = false;


    // Seeds one Hotspot so that the first-hotspot lookups in fixHotspot, getAction and getImage
    // have an entry.
    public Poi () { // Called by Serialiser
        Hotspot hs = new Hotspot();
        hotspots.add(hs);
    }

    public Poi (String id) {
        this.id = id;
    }

    // Gates setIsVisited; without it, visited status can only move forward through
    // advanceVisitedStatus.
    @Element(required=false)
    private boolean allowResetVisited=false;

    // Runs after the serialiser has filled the fields, so tempImage and tempAction are already set
    // here.
    @Commit
    private void fixHotspot() {
        for (Hotspot hs : hotspots) {
            hs.setOwner(this);
        }
        Hotspot hs = hotspots.get(0);
        hs.initialSetup(tempImage,tempAction);
    }

    @ElementList(inline=true, required=false)
    private ArrayList<Trigger> triggers = null;

    // Clones the base poi through the serialiser and applies the template's hotspot positions
    public static Poi create(IPoi baseIPoi, IPoi templateIPoi) {
        Poi base = (Poi)baseIPoi;
        Poi template = (Poi)templateIPoi;
        Poi newpoi=null;
        // Writing to XML and reading back gives a separate object graph. Fields without
        // annotations, such as isVisited, come back at their defaults.
        try {
            Serializer serializer = new Persister();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serializer.write(base, baos);

            ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
            newpoi= serializer.read(Poi.class, bais);
        } catch (Exception e) {
            Log.e("SOLRIVO", "Poi.Create() Serialise Error: ",e);
        }
        // Template coordinates of -1 count as unset and leave the copied value alone; a template
        // hotspot at x=-1, y=120 changes only y, to 120.
        for (Hotspot hs:template.hotspots) {
            Hotspot lhs = newpoi.findHS(hs.id);
            if (hs.getX()!=-1)
                lhs.setX(hs.getX());
            if (hs.getY()!=-1)
                lhs.setY(hs.getY());
        }
        return newpoi;
    }

    // Matches on the id field with the argument on the left, and returns null if no hotspot has
    // that id.
    private Hotspot findHS(String hotspotId) {
        for (Hotspot hs:hotspots) {
            if (hotspotId.equals(hs.id)) {
                return hs;
            }
        }
        return null;
    }

    @Override
    public IAction getAction () {
        Hotspot hs = hotspots.get(0);
        return hs.getActionOnClick();
    }

    @Override
    public IHotspot getHotSpot (int i) {
        // Indices at or beyond the end yield null instead of an exception.
        if (i>=hotspots.size())
            return null;
        return hotspots.get(i);
    }

    @Override
    public IHotspot getHotSpot (String hotspotId) {
        for (Hotspot hs:hotspots) {
            if (hs.getId().equals(hotspotId))
                return hs;
        }
        return null;
    }

    @Override
    public String getId() {
        return id;
    }


    @Override
    public String getImage() {
        return hotspots.get(0).getImage();
    }

    @Override
    public boolean getIsVisited() {
        // Only consults the store while the flag is false, so once true it stays true in memory; a
        // stored "1" marks it visited and a missing value defaults to "0".
        if(!isVisited) {
            isVisited = TourController.getTourController().restoreVariable("poi."+id ,"0").equals("1");
        }
        return isVisited;
    }

    @Override
    public int getNumHotspots() {
        return hotspots!=null ? hotspots.size() : 0;
    }

    @Override
    public String getOnlyAfter() {
        return onlyAfter;
    }

    @Override
    public void setIsVisited(boolean pVisited) {
        // Calls are ignored unless allowResetVisited is set, so Tour.resetVisited only clears such
        // pois.
        if (allowResetVisited) {
            isVisited = pVisited;
            if (persist)
                TourController.getTourController().persistVariable("poi."+id,isVisited ? "1":"0");
        }
    }

    @Override
    public boolean getIsRevisitable() {
        return isRevisitable;
    }

    @Override
    public boolean containsTrigger(String trigger) {
        if (triggers!=null) {
            for (ITrigger trg:triggers) {
                if (trg.getId().equals(trigger))
                    return true;
            }
        }
        return false;
    }

    // In-memory cache of the visited flag that getIsVisited fills from the store.
    private boolean isVisited = false;

    @Override
    public boolean getUseTemplate() {
        return useTemplate;
    }

    @Override
    public void advanceVisitedStatus() {
        // One-way: only the first call writes "1", so repeated visits cause no further store
        // writes.
        if (!isVisited) {
            isVisited = true;
            if (persist)
                TourController.getTourController().persistVariable("poi."+id,"1");
        }
    }

    @Override
    public float getBearing() {
        return bearing;
    }

    @Override
    public ITour._orientation getOrientation() {
        return orientation;
    }

    @Override
    public boolean getIsHidden() {
        return isHidden;
    }

    @Override
    public void runQuery () {
        if (query!=null) {
            // Variables are expanded before the query runs, so the query text can contain tour
            // values.
            String q = TourController.getTourController().expandVariables(query.getQuery());
            try {
                dbHelper.getDB().processQuery(q, new dbHelper.dbHelperCallBack() {

                    @Override
                    public boolean onDBResult (dbHelper db, Cursor cursor, Map<String, String> rowForMap) {
                        // Each column lands in the variable named by Query.getEntity; column
                        // "name" with entity "shop" becomes "entity.shop.name".
                        for (String column : rowForMap.keySet()) {
                            String val = rowForMap.get(column);

                            TourController.getTourController().putVariable(query.getEntity(column), val);
                        }
                        return true;
                    }

                });
            } catch (Throwable e) {
                // Any failure, errors included, is printed and swallowed here, so it never reaches
                // the caller.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getPreferredWidth() {
        return preferredWidth;
    }

    @Override
    public int getPreferredHeight() {
        return preferredHeight;
    }

}
