package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileSystem
{
	String getRootPath();

	void setRootPath(String toSet);

	Connection openConnection(String s);

	Connection openConnection(String s, int mode);

	Enumeration listRoots();

	String[] getRootNames();

	Enumeration listDirectory(Connection c);

	Enumeration listDirectory(Connection c, String root, boolean hidden);

	boolean exists(Connection c);

	boolean canRead(Connection c);

	boolean canWrite(Connection c);

	boolean isDirectory(Connection c);

	OutputStream openOutputStream(Connection c);

	DataOutputStream openDataOutputStream(Connection c);

	DataInputStream openDataInputStream(Connection c);

	long fileSize(Connection c);

	void deleteFile(Connection c);

	byte[] readBytes(Connection c);

	boolean writeBytes(Connection c, byte[] b);

	boolean writeBytes(Connection c, byte[] b, int offset, int lnth);
}
