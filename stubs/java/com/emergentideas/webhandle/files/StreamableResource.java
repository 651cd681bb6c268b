// Stand-in for webhandle's StreamableResource.
package com.emergentideas.webhandle.files;

import java.io.IOException;
import java.io.InputStream;

public interface StreamableResource {
	
	public InputStream getContent() throws IOException;
}
