/*
 * Three-way rating of a figure: normal, better or worse.
 */
package com.obvetec.model.economicCalendar;

public enum ActualType {
    Normal,
    Better,
    Worse
}
