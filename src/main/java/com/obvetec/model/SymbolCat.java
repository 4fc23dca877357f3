package com.obvetec.model;

/**
 * A symbol category of the SYMBOLS table (catid and cat columns). The id also names the string
 * resource that titles it.
 */
public class SymbolCat {
	private String catId, catName;

	public SymbolCat(String catId, String catName) {
		this.catId = catId;
		this.catName = catName;
	}

	public String getCatId() {return catId;}
}
