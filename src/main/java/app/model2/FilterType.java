/*
 * Names six filter kinds as plain constants with no data or behavior.
 */
package app.model2;

public enum FilterType {
    SYMBOL, TIMEFRAME, TECHNICAL, TRADING, ADVANCED, EC
}
