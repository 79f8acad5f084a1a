/*
 * Describes one survey question read from XML, with optional text, answer and nested
 * sub-questions.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IQuestion;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="question")
public class Question implements IQuestion {

    @Attribute(required=true)
	private String type;

    @Element(required=false)
	private String text =null;

    @Attribute(required=true)
	private String id;

    @Element(required=false)
	private Answer answer = null;

    /**
     * Nested question elements read inline; stays null when the XML has none.
     */
    @ElementList(inline=true, name="question", required=false)
    private ArrayList<Question> subquestions = null;

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Matching ignores case, and a missing or unknown type falls back to main, so "SUB" gives sub
	 * and "other" gives main.
	 */
	@Override
	public QuestionType getType() {
		if (type==null)
			return QuestionType.main;
		if (type.equalsIgnoreCase("main"))
			return QuestionType.main;
		if (type.equalsIgnoreCase("sub"))
			return QuestionType.sub;
		if (type.equalsIgnoreCase("hidden"))
			return QuestionType.hidden;
		
		return QuestionType.main;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public Answer getAnswer() {
		return answer;
	}

	@Override
	public ArrayList<Question> getSubQuestions() {
		return subquestions;
	}

}
