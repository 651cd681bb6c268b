// Stand-in for webhandle's Template.
package com.emergentideas.webhandle.output;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Template {
}
