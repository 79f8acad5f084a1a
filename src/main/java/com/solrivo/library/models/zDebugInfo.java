/*
 * Holds optional debug switches read from a debug element. Every child element is optional, and
 * the fields are public so callers read them directly.
 */
package com.solrivo.library.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="debug")
public class zDebugInfo {
	/**
	 * Stays -1 unless a limitAudio element is present; every flag below defaults to false.
	 */
	@Element(required=false)
	public int limitAudio = -1;
	@Element(required=false)
	public boolean showTriggers = false;
	@Element(required=false)
	public boolean showButtons = false;
	@Element(required=false)
	public boolean hideFullscreen = false;
	@Element(required=false)
	public boolean hideChargingScreen = false;
	@Element(required=false)
	public boolean ARlogAccelSensor = false;
	@Element(required=false)
	public boolean ARlogOrienSensor = false;
	@Element(required=false)
	public boolean ARlogGpsSensor = false;
}
