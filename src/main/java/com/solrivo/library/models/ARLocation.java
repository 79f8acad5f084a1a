/*
 * Simple XML model of an AR location: trigger and image are required attributes, while scale and
 * offset fall back to 1 and 0 when absent.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IARLocation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ARLocation implements IARLocation {

    @Attribute(required=true)
    private String trigger;
    @Attribute(required=true)
    private String image;
    @Attribute(required=false)
    private float scale =1f;
    @Attribute(required=false)
    private float offset =0;

    public String getTrigger() {
    	return trigger;
    }
    public String getImage() {
    	return image;
    }
    public float getScale() {
    	return scale;
    }
    public float getOffset() {
       	return offset;
    }
	
}
