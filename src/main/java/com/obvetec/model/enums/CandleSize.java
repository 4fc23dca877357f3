/*
 * Five candle sizes, each carrying a readable title such as "Very Small".
 */
package com.obvetec.model.enums;

public enum CandleSize {
    VS("Very Small"),
    S("Small"),
    M("Medium"),
    L("Large"),
    VL("Very Large");

    public String title;

    CandleSize(String title) {

        this.title = title;
    }
}
