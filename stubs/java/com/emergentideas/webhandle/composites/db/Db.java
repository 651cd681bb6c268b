// Stand-in for webhandle's Db: an argument found by the id in the named parameter.
package com.emergentideas.webhandle.composites.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Db {
	String value();
}
