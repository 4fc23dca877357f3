/*
 * A Configurable pattern entry with id, name, pattern text and group plus show and notify flags;
 * getType always reports SearchCategory.BinaryPattern.
 */
package com.obvetec.model;

import app.model2.SearchCategory;

public class BinaryPattern implements Configurable {
	private String id, name, pattern, patternGroup;
	private boolean show, notify;
	public BinaryPattern(){}
	/**
	 * String.valueOf turns a null id into the text "null", while getIntId returns the field as it
	 * is, possibly null.
	 */
	public String getId() {return String.valueOf(id);}
	public String getIntId() {return id;}
	public String getName() {return name;}
	public String getPattern() {return pattern;}
	public String getPatternGroup() {return patternGroup;}
	public SearchCategory getType() {return SearchCategory.BinaryPattern;}
	public boolean isNotifying() {return notify;}
	public boolean isShowing() {return show;}
	public void setId(String id) {this.id = id;}
	public void setName(String name) {this.name = name;}
	public void setNotify(boolean notify) {this.notify = notify;}
	public void setPattern(String pattern) {this.pattern = pattern;}
	public void setPatternGroup(String patternGroup) {this.patternGroup = patternGroup;}
	public void setShow(boolean show) {this.show = show;}
}
