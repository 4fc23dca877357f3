/*
 * Lists three market kinds, each passing a string to the constructor.
 */
package app.model2;

public enum MarketType {
    BINARYOPTION("binarary_option"),
    FOREXBROKER("forex_broker"),
    ALL("All");

    MarketType(String s) {

    }


}
