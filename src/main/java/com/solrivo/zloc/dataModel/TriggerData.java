/*
 * Holds a list of trigger points that Simple XML reads from and writes to an XML document, with an
 * optional version attribute. A point is added with an id, a description, one trigger type and its
 * data. Lookup by id is a linear scan, and removal by id goes through the same scan. Index-based
 * access goes straight to the list.
 */
package com.solrivo.zloc.dataModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public class TriggerData 
{
	@ElementList(inline=true)
	public List<triggerpoint>triggerPoints = new ArrayList<triggerpoint>();
	@Attribute(required=false,name="version")
	private String build = "COIN";
	
	/**
	 * Returns the first point whose id equals the given one, or null when none matches.
	 */
	public triggerpoint find(String id)
	{
		for(triggerpoint dp :triggerPoints)
		{
			if(dp.getId().equals(id))
			{
				return dp;
			}
		}
		return null;
	}

	public String getBuild() 
	{
		return build;
	}

	public void add(String id,String Desc, trigger.TriggerTypes type,List<datum> data) 
	{
		triggerpoint dp = new triggerpoint(id, Desc, type, data);
		triggerPoints.add(dp);
	}

	/**
	 * When no point matches, find returns null, and removing null from the list leaves it
	 * unchanged.
	 */
	public void remove(String id) 
	{
		triggerpoint dp = find(id);
		triggerPoints.remove(dp);
	}

	public triggerpoint getAt(int iPos) 
	{
		return triggerPoints.get(iPos);
	}

	public void removeAt(int iPos) 
	{
		triggerPoints.remove(iPos);
	}

	public int getCount()
	{
		return triggerPoints.size();	
	}
	
	public static TriggerData Load(InputStream is) throws Exception
	{
		Serializer s = new Persister();
		return s.read(TriggerData.class,is);	
	}
	
	public static TriggerData Load(String iLoc) throws Exception 
	{
		File fin = new File(iLoc);
		Serializer s = new Persister();
		return s.read(TriggerData.class,fin);
	}

	/**
	 * sFilename is appended to sPath with no separator, so sPath must end in one, e.g. "tours/"
	 * plus "triggers.xml".
	 */
	public static void Save(TriggerData triggerData, String sPath, String sFilename) throws Exception
	{
		File fo = new File(sPath);
		if(!fo.exists())
		{
			fo.mkdirs();
		}
		
		File fo1 = new File(sPath + sFilename);
		Serializer s = new Persister();
		s.write(triggerData, fo1);
	}
}
