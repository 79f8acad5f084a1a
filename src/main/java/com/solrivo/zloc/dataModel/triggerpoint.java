/*
 * Describes one trigger point: an id, an optional description and creation text, a range, and a
 * list of triggers keyed by sensor type, all mapped to XML. The constructor creates the point with
 * a single trigger. setData later replaces the readings of the first trigger of a given type, or
 * appends a new trigger when none has that type.
 */
package com.solrivo.zloc.dataModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class triggerpoint
{
	@Attribute String id;
	@Element(required = false) String desc;
	@Element(required = false) String created; 
	@ElementList(inline=true) List<trigger> triggers = new ArrayList<trigger>();
	@Element(required = false) double range = 0.0; 
	
	public triggerpoint()
	{
		
	}
	
	public triggerpoint(String id,String Desc, trigger.TriggerTypes type, List<datum> data) 
	{
		this.id = id;
		this.desc = Desc;
		// Records the creation time as locale-formatted text through the deprecated
		// Date.toLocaleString.
		this.created = Calendar.getInstance().getTime().toLocaleString();
		trigger trig = new trigger(type, data);
		triggers.add(trig);
	}
	
	public trigger getData(trigger.TriggerTypes tt) 
	{
		for(trigger tr:triggers)
		{
			if(tr.getType() == tt)
			{
				return tr;
			}
		}
		
		return null;
	}

	/**
	 * Returns the reading count of the first trigger of that type, or -1 when none exists, so 0
	 * means a trigger with no readings.
	 */
	public int getSensorCount(trigger.TriggerTypes type) 
	{
		for(trigger tr:triggers)
		{
			if(tr.getType() == type)
			{
				return tr.data.size();
			}
			
		}
		return -1;
	}

	public void setData(trigger.TriggerTypes tt, List<datum> ld) 
	{
		for(trigger tr:triggers)
		{
			if(tr.getType() == tt)
			{
				tr.data = ld; 
				return;
			}
		}
		
		trigger t = new trigger(tt,ld);
		triggers.add(t);
		return;
	}

	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id; 
	}

	public String getDesc() 
	{
		return desc;
	}

	public void setDesc(String Desc) 
	{
		desc = Desc; 
	}

	public String getCreated() 
	{
		return created;
	}

	public double getRange() 
	{
		return range;
	}

	
}
