/*
 * Three pattern categories. getByName matches the exact, case-sensitive constant name and returns
 * null, not an exception, when nothing matches.
 */
package com.obvetec.model.enums;

public enum PatternCategory {
    TECHNICAL,TRADING,BINARY;

    public static PatternCategory getByName(String name)
    {
        for (PatternCategory value : values()) {
            if (value.toString().equals(name))
                return value;
        }
        return null;
    }
}
