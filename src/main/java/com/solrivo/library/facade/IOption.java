/*
 * One option of an answer, exposed as a value, a text and a label.
 */
package com.solrivo.library.facade;

public interface IOption {
	String getValue();
	String getText();
	String getLabel();
}
