/*
 * Formats numbers in the default locale without grouping and with at most six fraction digits, so
 * 1234.5678901 becomes 1234.56789 in a US locale.
 */
package app.util;

import java.text.NumberFormat;

public class NumberFormatter {

	public static NumberFormat formatter;
	
	static {
		formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(false);
		formatter.setMaximumIntegerDigits(999);
		formatter.setMaximumFractionDigits(6);
	}
	
	public static String format(Number number)
	{
		return formatter.format(number);
	}
	
}
