/*
 * Adapts a building to the framework's User type. The id is the building's numeric id as text, and
 * the only group is residents.
 */
package com.ei.inspect.data;

import com.emergentideas.webhandle.assumptions.oak.interfaces.User;

import java.util.Collection;
import java.util.Collections;

public class BuildingUser implements User {
	
	protected String id;
	
	public BuildingUser(Building building) {
		id = String.valueOf(building.getId());
	}
	
	public String getId() {
		return id;
	}
	
	public Collection<String> getGroupNames() {
		return Collections.singletonList("residents");
	}
}
