/*
 * Maps a server element. All six child elements are required by default, and the events, survey
 * and updater elements feed eventUrl, surveyUrl and updaterUrl.
 */
package com.solrivo.library.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="server")
public class zServer {
	@Element
	String address;
	
	@Element(name="events")
	String eventUrl;
	
	@Element(name="survey")
	String surveyUrl;
	
	@Element(name="updater")
	String updaterUrl;

	@Element(required=true)
	public String wifiPassword;

	@Element(required=true)
	public String wifiSsid;

}
