/*
 * Simple XML model of one answer option. Its optional value, label and text child elements are
 * each null when absent.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IOption;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="option")
public class Option implements IOption {
	
	@Element(required=false)
	private String value=null;

    @Element(required=false)
    private String label=null;

    @Element(required=false)
    private String text=null;

	public String getValue(){
		return value;
	}
	public String getLabel(){
		return label;
	}
    public String getText() {return text; }

}
