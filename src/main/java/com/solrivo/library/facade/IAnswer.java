/*
 * One answer, with its kind (empty, choice, text, variable or checkbox group), a horizontal or
 * vertical option layout, the options and an id.
 */
package com.solrivo.library.facade;

import com.solrivo.library.models.Option;

import java.util.ArrayList;

public interface IAnswer {
	public enum AnswerType  { empty, choice, text, variable, checkBoxGroup};
	public enum LayoutType { horizontal, vertical };
	
	AnswerType getType();
	LayoutType getLayout();
	ArrayList<Option> getOptions();
	String getId();
}
