/*
 * Names one trigger id attached to a poi; Poi.containsTrigger matches against it.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.ITrigger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="trigger")
public class Trigger implements ITrigger {
		
	@Attribute
	private String id;

	@Override
	public String getId() {
		return id;
	}

}
