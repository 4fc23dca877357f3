/*
 * Bean with dayOfWeek, open and close as ints, three text fields and an open flag, all set through
 * setters with no checks.
 */
package com.obvetec.model;

public class Market {
	private int dayOfWeek, open, close;
	private String weekend, event, tomorrowEvent;
	private boolean isOpen;

	public int getClose() {return close;}
	public int getDayOfWeek() {return dayOfWeek;}
	public String getEvent() {return event;}
	public int getOpen() {return open;}
	public String getTomorrowEvent() {return tomorrowEvent;}
	public String getWeekend() {return weekend;}
	/**
	 * The flag's getter is isOpen() but its setter is setIsOpen, separate from the int accessors
	 * getOpen and setOpen.
	 */
	public boolean isOpen() {return isOpen;}
	public void setClose(int close) {this.close = close;}
	public void setDayOfWeek(int dayOfWeek) {this.dayOfWeek = dayOfWeek;}
	public void setEvent(String event) {this.event = event;}
	public void setIsOpen(boolean isOpen) {this.isOpen = isOpen;}
	public void setOpen(int open) {this.open = open;}
	public void setTomorrowEvent(String tomorrowEvent) {this.tomorrowEvent = tomorrowEvent;}
	public void setWeekend(String weekend) {this.weekend = weekend;}
}
