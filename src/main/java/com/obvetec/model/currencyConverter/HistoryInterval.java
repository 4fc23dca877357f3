package com.obvetec.model.currencyConverter;

public enum HistoryInterval {
	/**
	 * minutes is the span length, for example H4 240 = 4 × 60, D1 1440 = 24 × 60, W1 10080 = 7 ×
	 * 1440, M1 43200 = 30 × 1440 and Y1 525600 = 365 × 1440.
	 */
	H1(1000,60),
	H4(160000, 240),
	H12(480000, 720),
	D1(960000, 1440),
	W1(6720000, 10080),
	M1(28800000, 43200),
	Y1(345600000, 525600);
	
	private int interval;
	private int minutes;
	HistoryInterval(int interval, int minutes) {
		this.interval = interval;
		this.minutes = minutes;
	}
	/**
	 * @return the interval
	 */
	public int getInterval() {
		return interval;
	}
	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}
	/**
	 * @param interval the interval to set
	 */
	public void setInterval(int interval) {
		// Enum constants are single shared instances. A setter call changes the value for every
		// user in the JVM.
		this.interval = interval;
	}
	/**
	 * @param minutes the minutes to set
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	
}
