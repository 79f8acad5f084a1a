/*
 * A question with id, text, answer and a type of main, sub or hidden; getSubQuestions nests more
 * questions under it.
 */
package com.solrivo.library.facade;

import com.solrivo.library.models.Answer;
import com.solrivo.library.models.Question;

import java.util.ArrayList;

public interface IQuestion {
	public enum QuestionType { main, sub, hidden };
	
	String getId(); 
	String getText();
	Answer getAnswer();
	QuestionType getType();
	ArrayList<Question> getSubQuestions();
}
