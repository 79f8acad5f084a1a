/*
 * Maps an element with two required attributes, id and height, and offers no accessors.
 */
package com.solrivo.library.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class rowTemplate {
    @Attribute
    private String id;

    @Attribute
    private int height;
}
