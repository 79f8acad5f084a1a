/*
 * Identifies a trigger by its id string.
 */
package com.solrivo.library.facade;

public interface ITrigger {
	String getId();
}
