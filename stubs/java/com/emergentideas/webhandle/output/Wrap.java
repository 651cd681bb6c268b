// Stand-in for webhandle's Wrap: the view around a handle's view.
package com.emergentideas.webhandle.output;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Wrap {
	String value();
}
