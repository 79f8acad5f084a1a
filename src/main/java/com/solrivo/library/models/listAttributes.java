/*
 * Holds rowTemplate entries read inline from XML; the field stays null when none appear.
 */
package com.solrivo.library.models;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class listAttributes {


	@ElementList(inline=true, required=false)
	private ArrayList<rowTemplate> rowTemplate = null;
	
}
