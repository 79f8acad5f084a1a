/*
 * Pairs one sensor type, stored as an XML attribute, with a list of readings that Simple XML
 * writes inline. The two-argument constructor keeps the caller's list itself rather than a copy.
 */
package com.solrivo.zloc.dataModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class trigger 
{
	public enum TriggerTypes{GPS,WIFI,BT,TIME};
	@Attribute TriggerTypes type;
	@ElementList(inline=true) List<datum> data = new ArrayList<datum>(); 
	
	public trigger ()
	{
		
	}
	
	public trigger (TriggerTypes type,List<datum> data)
	{
		this.type = type;
		this.data = data;
	}

	public TriggerTypes getType() 
	{
		return this.type;
	}

	public List<datum> getDatums() 
	{
		return data;
	}


}
