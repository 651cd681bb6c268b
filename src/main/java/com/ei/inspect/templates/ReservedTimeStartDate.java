/*
 * Renders a reservation's start as US-style date and time text; ReservedTime.toString calls it.
 */
package com.ei.inspect.templates;

import com.ei.reservation.data.ReservedTime;

public class ReservedTimeStartDate {
	
	public static String convert(ReservedTime reservedTime) {
		return USDateTime.format(reservedTime.getPeriodStart());
	}
}
