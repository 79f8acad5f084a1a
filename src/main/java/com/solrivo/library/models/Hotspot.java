/*
 * Simple XML model of one hotspot on a screen, holding its position, size, images, text, actions,
 * AR and map settings, geo spots and an optional query. After parsing, fixActions makes this
 * hotspot the owner of its actions and of its geo spots' actions; code can also build a hotspot
 * through the four-argument constructor and initialSetup. At run time it keeps state outside the
 * XML: the current image index, the button state, the owning poi, the life cycle object, and the
 * geo spots added by hsMap, which recycleGeoSpots later removes. The image getters all read the
 * entry at imageIndex.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IARAttributes;
import com.solrivo.library.facade.IAction;
import com.solrivo.library.facade.IAction._eventType;
import com.solrivo.library.facade.IGeoSpot;
import com.solrivo.library.facade.IHotspot;
import com.solrivo.library.facade.IPoi;
import com.solrivo.library.facade.IQuery;
import com.solrivo.library.facade.ImapAttributes;
import com.solrivo.library.hotspots.hsLifeCycle;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "hotspot")
public class Hotspot implements IHotspot {

	/**
	 * lifeCycle is not annotated and is never parsed; only setLifeCycle assigns it.
	 */
	hsLifeCycle lifeCycle;

    @Attribute(required = false)
    String id="";

    /**
     * x and y are required attributes, so parsing fails without them; the -1 defaults only remain
     * for objects built in code.
     */
    @Attribute
    private int x = -1;

    @Attribute
    private int y = -1;

    @Attribute(required = false)
    private int width = -1;

    @Attribute(required = false)
    private int height = -1;

    @Attribute(required = false)
    private _type type = _type.button;

    @Element(required = false)
    private String variable;
    
    @ElementList(inline = true, name = "image", required = false)
    private ArrayList<zMedia> images;

    /**
     * The image getters index images with this value directly, so a value outside the list throws
     * IndexOutOfBoundsException.
     */
    private int imageIndex = 0;

    private int buttonState = 0;

    @ElementList(inline = true, required = false)
    private ArrayList<Action> actions = null;

    @Element(required = false)
    private VariablesCmd enabledIf;

    @Element(required = false)
    private zText text = null;

    @Element(required = false)
    private _verticalAlign verticalAlign = _verticalAlign.top;

    @Element(required = false)
    private _horizontalAlign horizontalAlign = _horizontalAlign.left;

    @ElementList(inline = true, required = false)
    private ArrayList<ARLocation> ARLocations;

    @ElementList(inline = true, required = false)
    private ArrayList<geoSpot> geoSpots;

    @Element(required = false)
    private ARAttributes ARAttributes = null;

    @Element(required = false)
    private mapAttributes mapAttributes=null;

    @Element(required = false)
    private listAttributes listAttributes = null;

    @Element(name = "query",required = false)
    private Query _sqlQuery;

    private IPoi owner;

	public Hotspot(){}
	
	public Hotspot(IPoi poi, int x, int y, String image) {
		this.owner = poi;
		this.x = x;
		this.y = y;
		zMedia m = new zMedia(image);
        images = new ArrayList<zMedia>();
		images.add(m);
	}
    public void initialSetup(String image, Action action) {
        // Overrides any parsed width and height with -2.
        width = -2;
        height = -2;
        // A null or empty image adds nothing to the list.
        if( image != null && image.length() > 0 ) {
            if( images == null )
                images = new ArrayList<zMedia>();
            zMedia m = new zMedia(image);
            images.add(m);
        }
        if( action != null ) {
            // The added action gets this hotspot as owner, in the same way fixActions sets the
            // owner of parsed actions.
            action.setOwner(this);
            if( actions == null )
                actions = new ArrayList<Action>();
            actions.add(action);
        }
    }
	/**
	 * Simple XML calls this after parsing. Without it, parsed actions, the hotspot's own and its
	 * geo spots', would have no owner.
	 */
	@Commit
	private void fixActions() {
		if( actions != null )
			for( Action act : actions )
				act.setOwner(this);
		if( geoSpots != null )
			for( geoSpot gs : geoSpots )
				if( gs.getAction() != null )
					gs.getAction().setOwner(this);
	}

    /**
     * The cast means that an IGeoSpot which is not a geoSpot throws ClassCastException.
     */
    public void addGeoSpot( IGeoSpot g ) {
        if( geoSpots == null )
            geoSpots = new ArrayList<geoSpot>();
        geoSpots.add((geoSpot)g);
    }

    public void recycleGeoSpots() {
        if( geoSpots != null ) {
            // The spots are collected first and removed afterwards, because removing them inside
            // the for-each loop would throw ConcurrentModificationException.
            ArrayList<geoSpot> tempGeo = new ArrayList<geoSpot>();
            for( geoSpot g : geoSpots ) {
                if( g.getRecycleable() == true) {
                    tempGeo.add(g);
                }
            }
            for( IGeoSpot g : tempGeo ) {
                geoSpots.remove(g);
            }
        }
    }

	/**
	 * Returns the first action whose event equals et. If none matches, it returns the last action
	 * with event none, or null. For example, with actions [A none, B onClick], onClick gives B and
	 * onCreate gives A. Passing none also yields the last none action, after the full loop.
	 */
	public IAction getAction(_eventType et) {
		if( actions != null ) {
            IAction act_none = null;
			for( IAction act : actions ) {
                _eventType evt = act.getEvent();
				if (evt == _eventType.none)
                    act_none = act;
                else if( evt == et )
					return act;
            }
            return act_none;
        }
		return null;
	}
	
	public IAction getActionOnCreate() {
		return getAction( _eventType.onCreate );
	}
	public IAction getActionOnClick() {
		return getAction( _eventType.onClick );
	}
	public IAction getActionOnComplete(){
		return getAction(_eventType.onComplete);
	}
	public String getImage() {
    	return getImageAtIndex( imageIndex );
    }

    public String getImageAtIndex( int index ) {
        // A null images list gives null; otherwise the index must lie within the list.
        return images == null ? null : images.get( index).getMedia();
    }


	public int getX() { return x; }
	public void setX(int x) { this.x = x; }
	public int getY() { return y; }
	public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
	public int getHeight() { return height; }

	public _verticalAlign getVerticalAlign() { return verticalAlign; }
	public _horizontalAlign getHorizontalAlign() { return horizontalAlign; }
	public String getText() { return (text != null) ? text.text : null; }
	public _type getType() { return this.type; }
	
	public float getTextSize() {
		return text != null ? text.size : 0f;
	}
   	public void setText(String st) {
   		if(this.text != null)
   			this.text.text = st;
   	}

	public _horizontalAlign getTextHorizontalAlignment(){
		// Without a text element, the text getters fall back to justify, center, not bold, color
		// -1 and size 0, and getUseWebview returns true.
		return text != null ? text.horizontalAlignment : _horizontalAlign.justify;
	}
	public _verticalAlign getTextVerticalAlignment(){
		return (text != null) ? text.verticalAlignment : _verticalAlign.center;
	}
	public boolean getTextBold(){
		return (text != null) ? text.bold : false;
	}
	public long getTextColor(){
		return (text != null) ? text.getColor() : -1;
	}
	public String getVariable() {
		return variable;
	}
	public String getImageDown() {
		return images == null ? null : images.get(imageIndex).getDownImage();
	}

	public int getButtonState() {
		return buttonState;
	}
	public void setButtonState(int state) {
		buttonState = state;
	}
	public boolean getEnabledIf() {
		// A hotspot with no enabledIf element counts as enabled.
		return enabledIf == null ? true : enabledIf.check();
	}

    public void setImageIndex( int imageIndex ) {
        this.imageIndex = imageIndex;
    }

    public IPoi getOwner() {
        return owner;
    }
    public void setOwner( IPoi owner ) { this.owner = owner; }

    public hsLifeCycle getLifeCycle() {
        return lifeCycle;
    }
    public void setLifeCycle( hsLifeCycle obj ) {
        lifeCycle = obj;
    }

	public ArrayList<ARLocation> getARLocations() {
		return ARLocations;
	}

    public ArrayList<geoSpot> getGeoSpots() {
        return geoSpots;
    }

	public IARAttributes getARAttributes() {
		return ARAttributes;
	}

    public String getImageOffsetX() {
        // Without images, the offsets are the string "0".
        return images == null ? "0" : images.get(imageIndex).getOffsetX();

    }
    public String getImageOffsetY() {
        return images == null ? "0" : images.get(imageIndex).getOffsetY();
    }

    public int getImageScrollerInitialWidth() {
        return images == null ? -1 : images.get(imageIndex).getScrollerInitialWidth();

    }
    public int getImageScrollerInitialHeight() {
        return images == null ? -1 : images.get(imageIndex).getScrollerInitialHeight();
    }
    public float getImageScrollerMaxZoom(){
        return images == null ? 1.0f : images.get(imageIndex).getScrollerMaxZoom();
    }

    public String getId() {
        // A null or empty id falls back to the type's toString.
        return (id != null && id.length() > 0) ? id : type.toString();
    }

    public ImapAttributes getMapAttributes() { return mapAttributes; }

    public IQuery getQuery() {
        return _sqlQuery;
    }

    public boolean getUseWebview() {
        return text != null ? text.useWebview : true;
    }

    public zMedia getzMediaAtIndex(int index) {return images == null ? null : images.get(index); }

    public zText getTextObj() { return text; }
}
