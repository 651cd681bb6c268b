// Stand-in for webhandle's User.
package com.emergentideas.webhandle.assumptions.oak.interfaces;

import java.util.Collection;

public interface User {
	
	String getId();
	
	Collection<String> getGroupNames();
}
