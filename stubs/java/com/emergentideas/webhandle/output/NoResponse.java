// Stand-in for webhandle's NoResponse.
package com.emergentideas.webhandle.output;

public class NoResponse {
}
