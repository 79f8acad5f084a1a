/*
 * Attribute-only model of a command. Parsing fails without name; action, data and extra stay null
 * when absent.
 */
package com.solrivo.library.models;

import com.solrivo.library.facade.ICommand;

import org.simpleframework.xml.Attribute;

public class Command implements ICommand {

    @Attribute(required=false)
    private String action;
    @Attribute(required=false)
    private String data;
    @Attribute(required=false)
    private String extra;

    @Attribute
    private String name;

    public String getName() { return name; };
    public String getAction() { return action; };
    public String getData() { return data; };
    public String getExtra() { return extra; };

}
