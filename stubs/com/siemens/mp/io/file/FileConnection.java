// Stand-in for the Siemens phones' file API, a device library that no registry serves: the methods
// this program calls. On MicroEmulator the program uses the JSR-75 file API instead.
package com.siemens.mp.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {
	Enumeration list() throws IOException;

	Enumeration list(String filter, boolean includeHidden) throws IOException;

	boolean exists();

	void create() throws IOException;

	void delete() throws IOException;

	void mkdir() throws IOException;

	long fileSize() throws IOException;

	OutputStream openOutputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;
}
