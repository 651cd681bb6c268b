// Stand-in for webhandle's Location: a request's named values and objects.
package com.emergentideas.webhandle;

import java.util.*;

public class Location extends HashMap<String, Object> {
	
	protected List<Object> objects = new ArrayList<Object>();
	
	public void add(Object object) {
		objects.add(object);
	}
}
