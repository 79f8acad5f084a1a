/*
 * Wraps the repeated weather entries of a forecast response so Simple XML can read them into one
 * list of WeatherItem.
 */
package com.solrivo.library.weather;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class WeatherList {

	/**
	 * Inline means the entries sit directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true)
	private ArrayList<WeatherItem> weatherList;
	
	public WeatherList() {
		super();
	}

	public WeatherList(ArrayList<WeatherItem> weatherList) {
		super();
		this.weatherList = weatherList;
	}

	public ArrayList<WeatherItem> getWeatherList() {
		return weatherList;
	}

	public void setWeatherList(ArrayList<WeatherItem> weatherList) {
		this.weatherList = weatherList;
	}
	
}
