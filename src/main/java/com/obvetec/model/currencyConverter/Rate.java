package com.obvetec.model.currencyConverter;

import java.io.Serializable;

/**
 * Serializing a Rate also writes both Currency objects and every nested Rate in
 * referenceConversions.
 */
public class Rate implements Serializable {
	private Currency from;
	private Currency to;
	private double value;
	private Rate[] referenceConversions;
	/**
	 * This no-arg constructor is needed for deserialization. It leaves from, to and
	 * referenceConversions null and value at 0.0.
	 */
	public Rate() {
		super();
	}
	/**
	 * @return the from
	 */
	public Currency getFrom() {
		return from;
	}
	/**
	 * @return the referenceConversions
	 */
	public Rate[] getReferenceConversions() {
		return referenceConversions;
	}
	/**
	 * @return the to
	 */
	public Currency getTo() {
		return to;
	}
	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	/**
	 * @param from the from to set
	 */
	public void setFrom(Currency from) {
		this.from = from;
	}
	/**
	 * @param referenceConversions the referenceConversions to set
	 */
	public void setReferenceConversions(Rate[] referenceConversions) {
		// The caller's array is stored as is, so later changes to it show up here.
		this.referenceConversions = referenceConversions;
	}
	/**
	 * @param to the to to set
	 */
	public void setTo(Currency to) {
		this.to = to;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}
	public Rate(Currency from, Currency to, double value) {
		super();
		this.from = from;
		this.to = to;
		this.value = value;
	}
	
}
