/*
 * Kind of calendar event: normal, tentative or holiday.
 */
package com.obvetec.model.economicCalendar;

public enum EventType {
    Normal,
    Tentative,
    Holiday
}
