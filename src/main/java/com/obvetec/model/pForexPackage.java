package com.obvetec.model;

/**
 * A membership package offered for purchase: its title, row colour, price text and whether it is
 * the user's current package.
 */
public class pForexPackage {
	private String title, price;
	private int color;
	private boolean active;

	public pForexPackage(String title, int color, String price, boolean active) {
		this.title = title;
		this.color = color;
		this.price = price;
		this.active = active;
	}

	public int getColor() {return color;}
	public String getPrice() {return price;}
	public String getTitle() {return title;}
	public boolean isActive() {return active;}
}
