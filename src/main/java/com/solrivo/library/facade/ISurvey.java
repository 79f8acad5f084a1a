/*
 * A named survey made of a list of questions.
 */
package com.solrivo.library.facade;

import com.solrivo.library.models.Question;

import java.util.ArrayList;

public interface ISurvey {
	String getName();
	ArrayList<Question> getQuestions();
}
