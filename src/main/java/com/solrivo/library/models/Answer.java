/*
 * Simple XML model of an answer with an id, a type string, an optional layout and inline options.
 * getType and getLayout map the strings onto enums without regard to case.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IAnswer;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="answer")
public class Answer implements IAnswer {
	
	@Attribute(required=true)
	private String id;
	@Attribute(required=true)
	private String type=null;
	@Attribute(required=false)
	private String layout=null;
	@ElementList(inline=true, name="option", required=false)
	private ArrayList<Option> options=null;
	
	public String getId(){
		return id;
	}
	
	/**
	 * "CheckBox" maps to checkBoxGroup. A null type or any unknown value, such as "radio", yields
	 * empty.
	 */
	public AnswerType getType(){
		if( type == null)
			return AnswerType.empty;
        else if( type.equalsIgnoreCase("empty") )
            return AnswerType.empty;
		else if( type.equalsIgnoreCase("text") )
			return AnswerType.text;
		else if( type.equalsIgnoreCase("choice") )
			return AnswerType.choice;
		else if( type.equalsIgnoreCase("variable") )
			return AnswerType.variable;
		else if( type.equalsIgnoreCase("CheckBox") )
			return AnswerType.checkBoxGroup;

		return AnswerType.empty;
	}
	
	/**
	 * A null or unknown layout falls back to vertical.
	 */
	public LayoutType getLayout(){
		
		if( layout == null)
			return LayoutType.vertical;
		else if( layout.equalsIgnoreCase("horizontal") )
			return LayoutType.horizontal;
		else if( layout.equalsIgnoreCase("vertical") )
			return LayoutType.vertical;
	
		return LayoutType.vertical;
	}
	
	/**
	 * Returns null when the answer has no option elements.
	 */
	public ArrayList<Option> getOptions(){
		return options;
	}

}
