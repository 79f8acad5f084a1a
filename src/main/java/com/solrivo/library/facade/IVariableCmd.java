/*
 * A single command run through process, which takes no input and returns nothing.
 */
package com.solrivo.library.facade;

public interface IVariableCmd {
	void process();
}
