/*
 * Maps one text element, taking its id attribute and its text content; zLangList.find reads both
 * fields.
 */
package com.solrivo.library.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="text") 
public class zLangItem {
	@Attribute 
	String id;
	@Text 
	String value;
}
