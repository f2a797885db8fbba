package org.cyrelix.flowds.engine;

import java.util.GregorianCalendar;

/**
 * Date formatting shared by Recommend.
 */
public class Global {

	/**
	 * Unset times print as "null".
	 */
	public static String GregorianCalendarToString(GregorianCalendar cal) {
		if (cal == null)
			return "null";
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", cal);
	}

	/**
	 * Epoch milliseconds as text to a date, for example "2026-01-31".
	 */
	public static String toDate(String millis) {
		return String.format("%1$tY-%1$tm-%1$td", Long.parseLong(millis));
	}
}
