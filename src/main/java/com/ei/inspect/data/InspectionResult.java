/*
 * Overall outcome of an inspection, stored by name, so the constant names must stay stable.
 */
package com.ei.inspect.data;

public enum InspectionResult {
	UNINSPECTED, PASS, FAIL, FOLLOWUP, FOLLOWUPSUMP, FOLLOWUPLATERAL
}
