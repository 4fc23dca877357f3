package com.obvetec.model.currencyConverter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON keys are ignored on deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency implements Serializable {
	private int id;
	private String sequenceName;
	private String currency;
	private String name;
	private CurrencyType type;
	private String symbol;
	private String country;
	
	/**
	 * This constructor leaves id at 0 and sequenceName null.
	 */
	public Currency(String currency, String name, String symbol, String country, CurrencyType type) {
		this.currency = currency;
		this.name = name;
		this.symbol = symbol;
		this.country = country;
		this.type = type;
	}
	
	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}
	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the sequenceName
	 */
	public String getSequenceName() {
		return sequenceName;
	}
	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}
	/**
	 * @return the type
	 */
	public CurrencyType getType() {
		return type;
	}
	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param sequenceName the sequenceName to set
	 */
	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}
	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(CurrencyType type) {
		this.type = type;
	}
	
	/**
	 * Only the currency code is printed, which is null if it was never set. equals is not
	 * overridden, so two instances that print the same text are still unequal.
	 */
	@Override
	public String toString() {
		return currency;
	}

	/**
	 * Jackson needs this no-arg constructor to deserialize unless another creator is annotated.
	 */
	public Currency() {
		super();
	}

	/**
	 * This constructor leaves symbol and country null, and id at 0.
	 */
	public Currency(String currency, String name, CurrencyType type) {
		super();
		this.currency = currency;
		this.name = name;
		this.type = type;
	}
	
}
