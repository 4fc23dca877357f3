/*
 * Pairs two symbol names with a correlation value and a selection flag. compareTo orders instances
 * by correlation from highest to lowest.
 */
package com.obvetec.model;

public class TradingToolsCorrelation implements Comparable<TradingToolsCorrelation> {
    /**
     * A boxed Double that can be null. compareTo calls methods on both sides' values, so sorting a
     * collection with any null correlation throws NullPointerException.
     */
    private Double correlation;
    private boolean isSelected;
    private String symbol1, symbol2;

    public TradingToolsCorrelation(boolean isSelected, String symbol1, String symbol2,
                                   Double correlation) {
        this.isSelected = isSelected;
        this.symbol1 = symbol1;
        this.symbol2 = symbol2;
        this.correlation = correlation;
    }

    public Double getCorrelation() {
        return correlation;
    }

    public String getSymbol1() {
        return symbol1;
    }

    public String getSymbol2() {
        return symbol2;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCorrelation(Double correlation) {
        this.correlation = correlation;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSymbol1(String symbol1) {
        this.symbol1 = symbol1;
    }

    public void setSymbol2(String symbol2) {
        this.symbol2 = symbol2;
    }

    @Override
    public int compareTo(TradingToolsCorrelation tradingToolsCorrelation) {
        // Compares the argument's value to this one's, which reverses the natural order. With this
        // at 0.8 and the other at 0.3, 0.3.compareTo(0.8) is negative, so this sorts first and
        // lists come out descending. Double.compareTo ranks NaN above every number, so NaN entries
        // land at the front.
        return tradingToolsCorrelation.correlation.compareTo(this.correlation);
    }
}
