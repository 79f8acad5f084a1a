/*
 * Event passed to the client callback: a sensor bit or mask, and either a trigger id or a status
 * or error text.
 */
package com.solrivo.zloc.tpScanner;

public class _triggerData {
	private int SensorID = 0;
	private String TriggerID = "";

	public _triggerData(int id, String str){
		SensorID = id; 
		TriggerID = str; 
	}
	
	public int getSensorID() {
		return SensorID;
	}
	public String getTriggerID() {
		return TriggerID;
	}
	public void setSensorID(int sensorID) {
		SensorID = sensorID;
	}
	public void setTriggerID(String triggerID) {
		TriggerID = triggerID;
	}
}
