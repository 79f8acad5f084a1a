/*
 * Describes one media item from an image element. The text content is the media reference, and
 * optional attributes set its type, playback controls, offsets and scroller sizing; each keeps its
 * field default when absent. Getters return the stored values unchanged.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IMedia;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="image")
public class zMedia implements IMedia {

    /**
     * The no-argument constructor lets Simple XML create the instance before it fills the fields
     * from the element.
     */
    public zMedia () { }
    /**
     * Builds an item in code from the media reference alone; every other field keeps its declared
     * default, so type is image.
     */
    public zMedia (String image) { media = image; }

    @Text
    private String media;

    @Attribute(required=false)
    private String down;

    @Attribute(required=false)
    private _type type = _type.image;

    @Attribute(required=false)
    private boolean hasController = true;

    @Attribute(required=false)
    private boolean hasVolume = true;

    @Attribute(required=false)
    private boolean showSeekbar = true;

    @Attribute(required=false)
    private boolean autoPlay = false;

    /* offsets are kept as strings, not parsed here */
    @Attribute(required=false)
    private String offsetX = "0";

    @Attribute(required=false)
    private String offsetY = "0";

    @Attribute(required=false)
    private int scrollerInitialWidth = 0;

    @Attribute(required=false)
    private int scrollerInitialHeight = 0;

    /**
     * Defaults to -1 when the attribute is absent, while the initial width and height default to
     * 0.
     */
    @Attribute(required=false)
    private float scrollerMaxZoom = -1;

    @Override
    public String getMedia() {
        return media;
    }

    @Override
    public String getDownImage() { return down; }

    @Override
    public _type getType() { return type; }

    @Override
    public boolean getHasController() { return hasController; }

    @Override
    public boolean getHasVolume() { return  hasVolume; }

    public String getOffsetX() {
        return offsetX;
    }

    public String getOffsetY() {
        return offsetY;
    }

    public int getScrollerInitialWidth() {
        return scrollerInitialWidth;
    }

    public int getScrollerInitialHeight() {
        return scrollerInitialHeight;
    }

    public float getScrollerMaxZoom() {
        return scrollerMaxZoom;
    }

    @Override
    public boolean getShowSeekbar() {
        return showSeekbar;
    }

    @Override
    public boolean getAutoPlay() {
        return autoPlay;
    };
}
