/*
 * A command given as four strings: name, action, data and extra.
 */
package com.solrivo.library.facade;

public interface ICommand {
	String getName();
	String getAction();
	String getData();
	String getExtra();
}
