/*
 * Declares the file operations the rest of the program calls through javax.microedition.io
 * Connection objects: a current path, opening connections by name with or without a mode, listing
 * roots, listing directories with a filter and a hidden-entry flag, existence, creating, deleting
 * and making directories, opening streams, file size, closing, and whole-array byte reads and
 * writes. Apart from the path and root methods, each operation takes a Connection, which
 * openConnection returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileSystem
{
	String getCurrentPath();

	void setCurrentPath(String path);

	Connection openConnection(String s) throws IOException;

	Connection openConnection(String s, int mode) throws IOException;

	Enumeration listRoots();

	String[] getRootNames();

	Enumeration listDirectory(Connection c) throws IOException;

	Enumeration listDirectory(Connection c, String filter, boolean includeHidden) throws IOException;

	boolean exists(Connection c);

	boolean createFile(Connection c) throws IOException;

	boolean deleteFile(Connection c) throws IOException;

	boolean makeDirectory(Connection c) throws IOException;

	OutputStream openOutputStream(Connection c) throws IOException;

	DataOutputStream openDataOutputStream(Connection c) throws IOException;

	DataInputStream openDataInputStream(Connection c) throws IOException;

	long fileSize(Connection c) throws IOException;

	void closeConnection(Connection c) throws IOException;

	byte[] readBytes(Connection c);

	boolean writeBytes(Connection c, byte[] b);

	boolean writeBytes(Connection c, byte[] b, int offset, int length);
}
