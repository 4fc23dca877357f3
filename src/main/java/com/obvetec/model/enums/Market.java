/*
 * Four trading sessions, each with open and close hour values, a country name and a display title.
 */
package com.obvetec.model.enums;

public enum Market {
    TOKYO(0,9,"Japan","Tokyo"),
    LONDON(8,17,"United Kingdom","London"),
    NEWYORK(13,22,"United States","New York"),
    /**
     * Sydney's close (7) is lower than its open (22), so its session wraps past midnight, and code
     * comparing hours cannot assume open < close.
     */
    SYDNEY(22,7,"Australia","Sydney");

    public int open, close;
    public String country;
    public String title;

    Market(int open,int close,String country,String title) {

        this.open = open;
        this.close = close;
        this.country=country;
        this.title=title;
    }

    public int getClose() {
        return close;
    }

    public String getCountry() {
        return country;
    }

    public int getOpen() {

        return open;
    }

    public String getTitle() {
        return title;
    }
}
