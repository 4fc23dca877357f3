/*
 * Classifies a currency as either forex or crypto.
 */
package com.obvetec.model.currencyConverter;

public enum CurrencyType {
	FOREX,
	CRYPTO;
}
