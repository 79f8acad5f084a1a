/*
 * Callback that takes a value and an int message code and returns a boolean.
 */
package com.solrivo.zloc.tpScanner;

public interface ICB<T> {
	public boolean callback(T data, int msg);
}
