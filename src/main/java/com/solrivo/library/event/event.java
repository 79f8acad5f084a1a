/*
 * Builds one timestamped log record that the Simple framework serializes to XML through the
 * annotated fields. Each static factory fixes the type string and decides which of name, title and
 * description carries its payload. The private constructor stamps the current time and cuts type,
 * name and title to at most 64 characters, while description is kept whole. toString joins the
 * fields with commas in the order time, type, title, name, description.
 */
package com.solrivo.library.event;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class event {
	/**
	 * Gives the XML persister a no-argument constructor to build instances with when reading.
	 */
	private event() {};
	
	@Element
	private String time;
	
	@Element
	private String type;
	
	/**
	 * time and type are required in the XML, but name, title and description may be absent.
	 */
	@Element(required=false)
	private String name;
	
	@Element(required=false)
	private String title;
	
	@Element(required=false)
	private String description;
	
	//******************* helpers ************************
	private String myTrim(String value, int len) {
		// For example, with len 64 a 70-character value keeps its first 64 characters and shorter
		// values pass unchanged. A null value throws NullPointerException here.
		return (len < value.length()) ?  value.substring(0, len) : value; 
	}
	
	//******************    public interface	********************
	@Override
	public String toString() {
        StringBuilder buff = new StringBuilder();
        
        buff.append(time).append(",").append(type).append(",").append(title).append(","); 
        buff.append(name).append(",").append(description);
        
        return buff.toString();
	}
	
	private event(String type, String name, String title, String description) {
        Date curTime = new Date();
		// The pattern puts the time as HHmmssSSS, so 14:05:09.123 becomes 140509123, followed by
		// the zone offset, such as +0100.
		this.time = new SimpleDateFormat("yyMMdd HHmmssSSS Z").format(curTime);
		this.type = myTrim(type, 64);
		this.name = myTrim(name, 64);
		this.title = myTrim(title, 64);
		this.description = description;
	}
	
	public static event createPOIEnter_Event(String POIName) {
		return new event("POIEnter", POIName, "", "");
	}
	
	public static event createVariable_Event(String varName, String newValue) {
		return new event("Variable", varName, newValue, "");
	}
	
	public static event createBattery_Event(String varName, Double newValue) {
		
		// A null newValue throws NullPointerException at toString.
		return new event("Battery", varName, newValue.toString(), "");
	}
	
    public static event createFatalError_Event(String err_message, String err_detail) {   
        // String.valueOf turns a null message into the text "null". The description is not
        // trimmed, so long error detail is kept in full.
        return new event("FatalError", "", "", new StringBuilder(String.valueOf(err_message))
        		.append("\n\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n")
        		.append(err_detail).toString());
    }
    
    /**
     * The path goes into title, which is trimmed to 64 characters, so a longer path is cut.
     */
    public static event startTour_Event(String path, int counter) {   
        // The counter goes in the name field and the path in the title.
        return new event("startTour", Integer.toString(counter), path, "");
    }
    
	public static event createSurvey_Event(String xml_serialization) {
		// The whole survey serialization goes into description, which is never trimmed.
		return new event("Survey", "", "", xml_serialization);
	}
    
    public static event createError_Event(String errorName, String errorTitle, String errorDescription) {
    	return new event("Error", errorName, errorTitle, errorDescription);
    }
}
