/*
 * Holds a survey read from XML: its name, optional server and background image, and its list of
 * questions.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.ISurvey;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="survey")
public class Survey implements ISurvey {
	@Attribute(required=true)
	private String name;

	@Attribute(required=false)
	private String server;
	
	@Element(required=false)
	private String bgImage;
	
	/**
	 * Marked required, so the Simple reader rejects a survey with no question elements.
	 */
	@ElementList(inline=true, required=true)
	private ArrayList<Question> questions = null;

	public Survey() {
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public ArrayList<Question> getQuestions() {
		return questions ;
	}
}
