// Stand-in for webhandle's WebAppLocation.
package com.emergentideas.webhandle;

public class WebAppLocation {
	
	public WebAppLocation(Location location) {
	}
}
