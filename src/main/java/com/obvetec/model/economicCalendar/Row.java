/*
 * Serializable record for one line of an economic calendar table, either an event line with its
 * figures or a head line. Each field has a plain getter and setter. The constructors fill
 * different subsets of the fields, and anything they skip stays at null, zero or false.
 */
package com.obvetec.model.economicCalendar;

import java.io.Serializable;
import java.util.Date;

public class Row implements Serializable {
    private long id;

    public void setId(long id) {
        this.id = id;
    }

    private String event;

    public void setEvent(String event) {
        this.event = event;
    }

    private String country;

    public void setCountry(String country) {
        this.country = country;
    }

    private String countryId;

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    private String flag;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    private String currency;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Held as a plain int; nothing here limits its range.
     */
    private int imp;

    public void setImp(int imp) {
        this.imp = imp;
    }

    /**
     * Actual, forecast and previous are kept as the text given, so this class parses and compares
     * no numbers.
     */
    private String actual;

    public void setActual(String actual) {
        this.actual = actual;
    }

    private String forecast;

    public void setForecast(String forecast) {
        this.forecast = forecast;
    }

    private String previous;

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    /**
     * Set independently of revised below, so a row may carry one without the other.
     */
    private ActualType reviseType;

    public void setReviseType(ActualType reviseType) {
        this.reviseType = reviseType;
    }

    private String revised;

    public void setRevised(String revised) {
        this.revised = revised;
    }

    private Date date;

    public void setDate(Date date) {
        this.date = date;
    }

    private EventType eventType;

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    private boolean isHead;

    public void setHead(boolean isHead) {
        this.isHead = isHead;
    }

    /**
     * Only Row(boolean) and setEmpty change this; every other constructor leaves it false.
     */
    private boolean empty;

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public String getActual() {
        return actual;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getDate() {
        return date;
    }

    public String getEvent() {
        return event;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getFlag() {
        return flag;
    }

    public String getForecast() {
        return forecast;
    }

    public long getId() {
        return id;
    }

    public int getImp() {
        return imp;
    }

    public String getPrevious() {
        return previous;
    }

    public ActualType getReviseType() {
        return reviseType;
    }

    public String getRevised() {
        return revised;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isHead() {
        return isHead;
    }

    public Row() {

    }

    public Row(long id) {
        this.id = id;
    }

    /**
     * Always marks the row as a head row, whatever empty is; date and all event fields stay null.
     */
    public Row(boolean empty) {
        this.isHead = true;
        this.empty = empty;
    }

    /**
     * Unlike Row(boolean), isHead comes from the caller, so this can also build a non-head row
     * that holds only a date.
     */
    public Row(boolean isHead, Date date) {
        this.date = date;
        this.isHead = isHead;
    }

    /**
     * Fills every field except empty, which stays false. No argument is checked, so nulls and any
     * int for imp are stored as given.
     */
    public Row(long id, String event, String country, String countryId, String flag, String currency, int imp, String actual, String forecast, String previous, ActualType reviseType, String revised, Date date, EventType eventType, boolean isHead) {
        this.id = id;
        this.event = event;
        this.country = country;
        this.countryId = countryId;
        this.flag = flag;
        this.currency = currency;
        this.imp = imp;
        this.actual = actual;
        this.forecast = forecast;
        this.previous = previous;
        this.reviseType = reviseType;
        this.revised = revised;
        this.date = date;
        this.eventType = eventType;
        this.isHead = isHead;
    }
}
