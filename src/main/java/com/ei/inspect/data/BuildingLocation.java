/*
 * Embeddable address part of a building, holding only the first street line.
 */
package com.ei.inspect.data;

import javax.persistence.Embeddable;

@Embeddable
public class BuildingLocation {
	
	protected String street1;
	
	public String getStreet1() {
		return street1;
	}
}
