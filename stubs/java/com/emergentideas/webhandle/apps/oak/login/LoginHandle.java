// Stand-in for webhandle's LoginHandle: staff sign-in against stubs/users.properties.
package com.emergentideas.webhandle.apps.oak.login;

import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;

import java.io.*;
import java.util.*;

public class LoginHandle {
	
	public Object loginPost(Location location, RequestMessages messages, String forward, String userName, String password) {
		Properties users = new Properties();
		try(Reader reader = new FileReader("stubs/users.properties")) {
			users.load(reader);
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		String name = userName.trim();
		List<String> entry = Arrays.asList(users.getProperty(name, "").split(","));
		if(!entry.get(0).isEmpty() && entry.get(0).equals(password)) {
			((Location)location.get("sessionLocation")).put("currentUserObject", new User() {
				public String getId() {
					return name;
				}
				
				public Collection<String> getGroupNames() {
					return entry.subList(1, entry.size());
				}
			});
			messages.getSuccessMessages().add("You are signed in as " + name + ".");
		}
		else {
			messages.getErrorMessages().add("That name and password could not be found.");
		}
		return "resident-login";
	}
}
