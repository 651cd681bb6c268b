/*
 * Answer to each plumbing question, stored by name; the report prints DNE as does not exist.
 */
package com.ei.inspect.data;

public enum PlumbingStatus {
	PROPER, IMPROPER, UNDETERMINED, DNE, FLEXHOSE, NO_PUMP
}
