/*
 * Turns a plumbing answer into report text: null gives an empty string, DNE gives does not exist,
 * and NO_PUMP gives no pump.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.PlumbingStatus;

public class Util {
	
	public static String resolveQuestionStatus(String member, PlumbingStatus status) {
		if(status == null) {
			return "";
		}
		return status == PlumbingStatus.DNE ? "does not exist" : status.toString().toLowerCase().replace('_', ' ');
	}
}
