/*
 * Holds a query string and gives back an entity value for a named column.
 */
package com.solrivo.library.facade;

public interface IQuery {
	String getQuery();
	String getEntity(String column);
}
