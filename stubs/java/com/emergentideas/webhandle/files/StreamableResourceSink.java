// Stand-in for webhandle's StreamableResourceSink: named files kept in one folder.
package com.emergentideas.webhandle.files;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StreamableResourceSink {
	
	protected File folder;
	
	public StreamableResourceSink(File folder) {
		this.folder = folder;
		folder.mkdirs();
	}
	
	public void write(String name, InputStream content) throws IOException {
		Files.copy(content, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	public StreamableResource get(String name) {
		return () -> new FileInputStream(new File(folder, name));
	}
	
	public void delete(String name) throws IOException {
		Files.delete(new File(folder, name).toPath());
	}
}
