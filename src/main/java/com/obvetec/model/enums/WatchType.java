/*
 * Kinds of watched item, each flagged as binary or not. getByName returns the constant with that
 * exact name, or null when none matches.
 */
package com.obvetec.model.enums;

public enum WatchType{
    /**
     * Only TechnicalAnalysis and TradingSignal are non-binary.
     */
    TechnicalAnalysis (false),TradingSignal(false),
    CallPut(true),HigherLower(true),Touch(true),
    Notouch(true),SIXTYSeconds(true);

    public boolean isBinary;

    WatchType(boolean value) {
        isBinary =value;
    }

    public boolean isBinary() {
        return isBinary;
    }

    public void setBinary(boolean binary) {
        isBinary = binary;
    }

    public static WatchType getByName(String name)
    {
        for (WatchType value : values()) {
            if (value.toString().equals(name))
                return value;
        }
        return null;
    }
}
