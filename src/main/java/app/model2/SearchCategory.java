/*
 * Names six search category kinds as plain constants without extra data.
 */
package app.model2;

public enum SearchCategory {
    Timeframe,Symbol,Pattern,BinaryPattern, BinaryType,CountryType
}
