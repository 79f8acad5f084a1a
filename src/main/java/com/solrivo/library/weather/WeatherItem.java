/*
 * Maps one day of forecast XML to plain string fields through Simple XML, which builds an instance
 * with the no-argument constructor and fills the annotated private fields directly. Each child
 * element is matched by field name, and its text is stored without any parsing or unit conversion.
 * The second constructor and the setters let code build or change an item by hand. weatherCommand
 * reads the getters to display a day's dates, temperatures, wind and icon.
 */
package com.solrivo.library.weather;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root element is named weather, and with strict off, any child element that has no matching
 * field is skipped rather than failing the read.
 */
@Root(name = "weather", strict = false)
public class WeatherItem {

	/**
	 * Every field is required, so Simple XML fails the whole read if any of these elements is
	 * missing from a weather entry.
	 */
	@Element(required = true)
	private String date;

	/**
	 * Temperatures stay as text, so weatherCommand joins them into display strings without
	 * converting between Celsius and Fahrenheit.
	 */
	@Element(required = true)
	private String tempMaxC;

	@Element(required = true)
	private String tempMaxF;

	@Element(required = true)
	private String tempMinC;

	@Element(required = true)
	private String tempMinF;

	@Element(required = true)
	private String windspeedMiles;

	@Element(required = true)
	private String windspeedKmph;

	/**
	 * This direction text is appended after the speeds in the wind line weatherCommand builds.
	 */
	@Element(required = true)
	private String winddirection;

	@Element(required = true)
	private String winddir16Point;

	@Element(required = true)
	private String winddirDegree;

	@Element(required = true)
	private String weatherCode;

	/**
	 * weatherCommand's icon task opens this value as a URL, so a malformed value only makes that
	 * task log an error.
	 */
	@Element(required = true)
	private String weatherIconUrl;

	/**
	 * Shown as is in the description view, with no trimming or formatting.
	 */
	@Element(required = true)
	private String weatherDesc;


	// No argument constructor for default instantiation by simple xml

	public WeatherItem() {
		super();
	}

	/**
	 * Stores every argument unchanged, nulls included, and checks none of them.
	 */
	public WeatherItem(String date, String tempMaxC, String tempMaxF,
			String tempMinC, String tempMinF, String windspeedMiles,
			String windspeedKmph, String winddirection, String winddir16Point,
			String winddirDegree, String weatherCode, String weatherIconUrl,
			String weatherDesc) {
		this.date = date;
		this.tempMaxC = tempMaxC;
		this.tempMaxF = tempMaxF;
		this.tempMinC = tempMinC;
		this.tempMinF = tempMinF;
		this.windspeedMiles = windspeedMiles;
		this.windspeedKmph = windspeedKmph;
		this.winddirection = winddirection;
		this.winddir16Point = winddir16Point;
		this.winddirDegree = winddirDegree;
		this.weatherCode = weatherCode;
		this.weatherIconUrl = weatherIconUrl;
		this.weatherDesc = weatherDesc;
	}

	public String getDate() {
		return date;
	}

	public String getTempMaxC() {
		return tempMaxC;
	}

	public String getTempMaxF() {
		return tempMaxF;
	}

	public String getTempMinC() {
		return tempMinC;
	}

	public String getTempMinF() {
		return tempMinF;
	}

	public String getWeatherCode() {
		return weatherCode;
	}

	public String getWeatherDesc() {
		return weatherDesc;
	}

	public String getWeatherIconUrl() {
		return weatherIconUrl;
	}

	public String getWinddir16Point() {
		return winddir16Point;
	}

	public String getWinddirDegree() {
		return winddirDegree;
	}

	public String getWinddirection() {
		return winddirection;
	}

	public String getWindspeedKmph() {
		return windspeedKmph;
	}

	public String getWindspeedMiles() {
		return windspeedMiles;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTempMaxC(String tempMaxC) {
		this.tempMaxC = tempMaxC;
	}

	public void setTempMaxF(String tempMaxF) {
		this.tempMaxF = tempMaxF;
	}

	public void setTempMinC(String tempMinC) {
		this.tempMinC = tempMinC;
	}

	public void setTempMinF(String tempMinF) {
		this.tempMinF = tempMinF;
	}

	public void setWeatherCode(String weatherCode) {
		this.weatherCode = weatherCode;
	}

	public void setWeatherDesc(String weatherDesc) {
		this.weatherDesc = weatherDesc;
	}

	public void setWeatherIconUrl(String weatherIconUrl) {
		this.weatherIconUrl = weatherIconUrl;
	}

	public void setWinddir16Point(String winddir16Point) {
		this.winddir16Point = winddir16Point;
	}

	public void setWinddirDegree(String winddirDegree) {
		this.winddirDegree = winddirDegree;
	}

	public void setWinddirection(String winddirection) {
		this.winddirection = winddirection;
	}

	public void setWindspeedKmph(String windspeedKmph) {
		this.windspeedKmph = windspeedKmph;
	}

	public void setWindspeedMiles(String windspeedMiles) {
		this.windspeedMiles = windspeedMiles;
	}
}
