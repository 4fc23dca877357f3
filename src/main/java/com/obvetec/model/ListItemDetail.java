package com.obvetec.model;

/**
 * A title and value row of a detail list.
 */
public class ListItemDetail {
	private String title, value;

	public ListItemDetail(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {return title;}
	public String getValue() {return value;}
}
