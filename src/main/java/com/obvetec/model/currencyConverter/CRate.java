package com.obvetec.model.currencyConverter;

/**
 * Only the default constructor exists. Until the setters are called, rate is 0.0 and every
 * reference field is null.
 */
public class CRate {
	private String currency;
	private String currencyName;
	private CurrencyType currencyType;
	private double rate;
	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}
	/**
	 * @return the currencyName
	 */
	public String getCurrencyName() {
		return currencyName;
	}
	/**
	 * @return the currencyType
	 */
	public CurrencyType getCurrencyType() {
		return currencyType;
	}
	/**
	 * @return the rate
	 */
	public double getRate() {
		return rate;
	}
	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	/**
	 * @param currencyName the currencyName to set
	 */
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
	/**
	 * @param currencyType the currencyType to set
	 */
	public void setCurrencyType(CurrencyType currencyType) {
		this.currencyType = currencyType;
	}
	/**
	 * @param rate the rate to set
	 */
	public void setRate(double rate) {
		// The rate is stored as given, with no check for zero or negative values.
		this.rate = rate;
	}
	
}
