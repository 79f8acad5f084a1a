/*
 * Holds the text entries of a textlist element and looks up a value by key.
 */
package com.solrivo.library.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="textlist") 
public class zLangList {
	private static String prepend = "text.";
	
	@ElementList(inline=true) 
	List<zLangItem> listWords;

	@Attribute(required=false)
	String lang = "";


	/**
	 * Matches the key "text." + id ignoring case, so "TEXT.Title" finds id "title". Returns the
	 * first match when ids repeat, or null when none matches.
	 */
	public String find(String variable) {
		for (zLangItem i : listWords ) {
			if ((prepend + i.id).equalsIgnoreCase(variable))
				return i.value; 
		}
		return null; 	// not found
	}
}
