/*
 * Collects events for one visit and serializes the visit to an XML string with the Simple
 * Persister. The output holds the events inline plus tour, device and version attributes. Each
 * added event is also logged. The constructor runs clear so the list exists before any addEvent
 * call, and later clear calls empty it so the object can be reused.
 */
package com.solrivo.library.event;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root
public class visit {
	private static Logger log = LoggerFactory.getLogger(visit.class);
	
	/**
	 * inline=true writes each event as its own element directly under the root, with no wrapping
	 * list element.
	 */
	@ElementList(inline=true, name="event", required= false)
	private ArrayList<event> events = null;  
	
	/**
	 * This default and the device default stay in the output until setTour or setDevice replaces
	 * them.
	 */
	@Attribute(required=false)
	private String tour = "cnTower";
	
	@Attribute(required=false)
	private String device = "1234567";
	
	@Attribute(required=false)
	private String uuid;
	
	@Attribute(required=false)
	private String ztourVersion; 
	
	@Attribute(required=false)
	private String ztriggerVersion;
	
	@Attribute(required=false)
	private String zapkVersion; 
	
	@Attribute(required=false)
	private String zlibVersion;
	
	@Attribute(required=false)
	private String zlocVersion; 
	
	// ********************** public interface *********************
	public visit() {
		clear();
	}
	
	public void addEvent(event evnt) {
		log.info(evnt.toString());
		events.add(evnt);
	}
	
	public void setTour(String tour) {
		this.tour = tour;
	}
	
	/**
	 * Overwrites all seven attributes at once, so any value not passed again is replaced.
	 */
	public void setDevice(String device, String uuid, String ztourVersion,
			String ztriggerVersion, String zapkVersion, String zlibVersion, String zlocVersion) {
		log.info("{}, {}, {}, {}, {}, {}, {}", 
				device, uuid, ztourVersion, ztriggerVersion, zapkVersion, zlibVersion, zlocVersion);
		this.device = device;
		this.uuid = uuid; 
		this.ztourVersion = ztourVersion; 
		this.ztriggerVersion = ztriggerVersion;
		this.zapkVersion = zapkVersion; 
		this.zlibVersion = zlibVersion; 
		this.zlocVersion = zlocVersion;
	}
	
	public String getAsString() {
		Serializer serializer = new Persister();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		String result;
		try {
			serializer.write(this, output);
			// Decodes the bytes with the platform default charset.
			result = output.toString();
		} catch (Exception e) {
			log.error("error", e);
			// Callers get null instead of an exception when serialization fails.
			result = null;
		}
		
		return result;
	}
	/**
	 * clear events
	 */
	public void clear() {
		// Creates the list lazily so the constructor's call has a list to clear.
		if (events == null) 
			events = new ArrayList<event>();
		
		events.clear();
	}
}
