package com.obvetec.model;

/**
 * A withdrawal payment method with the minimum amount it accepts. active is true when the
 * minimum is below the user's balance.
 */
public class PaymentMethodMinValue {
	private long id;
	private String name;
	private double minValue;
	private boolean active;

	public double getMinValue() {return minValue;}
	public String getName() {return name;}

	public void setActive(boolean active) {this.active = active;}
	public void setId(long id) {this.id = id;}
	public void setMinValue(double minValue) {this.minValue = minValue;}
	public void setName(String name) {this.name = name;}
}
