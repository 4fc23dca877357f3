/*
 * A Configurable entry with only an id, a name and the show and notify flags; getType always
 * returns SearchCategory.BinaryType, and getId returns the raw id, null until set.
 */
package com.obvetec.model;

import app.model2.SearchCategory;

public class BinaryType implements Configurable {
	private String id, name;
	private boolean show, notify;
	public BinaryType(){}

	public String getId() {return id;}
	public String getName() {return name;}
	public SearchCategory getType() {return SearchCategory.BinaryType;}
	public boolean isNotifying() {return notify;}
	public boolean isShowing() {return show;}
	public void setId(String id) {this.id = id;}
	public void setName(String name) {this.name = name;}
	public void setNotify(boolean notify) {this.notify = notify;}
	public void setShow(boolean show) {this.show = show;}
}
