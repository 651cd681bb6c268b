/*
 * Formats a date as two-digit month and day, a four-digit year, an unpadded 12-hour hour, minutes
 * and AM/PM, using the default time zone and locale.
 */
package com.ei.inspect.templates;

import java.text.SimpleDateFormat;
import java.util.Date;

public class USDateTime {
	
	public static String format(Date date) {
		return new SimpleDateFormat("MM/dd/yyyy h:mm a").format(date);
	}
}
