// Stand-in for webhandle's RequestMessages.
package com.emergentideas.webhandle.assumptions.oak;

import com.emergentideas.webhandle.Location;

import java.util.ArrayList;
import java.util.List;

public class RequestMessages {
	
	protected List<String> errorMessages = new ArrayList<String>();
	
	protected List<String> successMessages = new ArrayList<String>();
	
	protected Location sessionLocation;
	
	public RequestMessages(Location sessionLocation) {
		this.sessionLocation = sessionLocation;
	}
	
	public List<String> getErrorMessages() {
		return errorMessages;
	}
	
	public List<String> getSuccessMessages() {
		return successMessages;
	}
	
	public void persistMessages() {
		sessionLocation.put("persistedMessages", this);
	}
}
