/*
 * Holds the text of a query element and names the variables its result columns are written to.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.IQuery;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root (name="query")
public class Query implements IQuery {

    @Attribute(required=false)
	private String entity;

	@Text
	private String query;
	
	@Override
	public String getEntity(String column) {
		// Entity "shop" and column "name" give "entity.shop.name".
		return "entity."+entity+"."+column;
	}
	
	@Override
	public String getQuery() {
		return query;
	}
}
