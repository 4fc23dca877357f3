package com.obvetec.model.template;

/**
 * A row of a review's spec table: an icon-font glyph, a label and a value.
 */
public class ReviewTableItem {
	private String icon, label, value;

	public ReviewTableItem(String icon, String label, String value) {
		this.icon = icon;
		this.label = label;
		this.value = value;
	}

	public String getIcon() {return icon;}
	public String getLabel() {return label;}
	public String getValue() {return value;}

	public void setValue(String value) {this.value = value;}
}
