/*
 * Implements FileSystem like the JSR-75 version, but each Connection is cast to the vendor
 * FileConnection class and roots always come from the vendor FileSystemRegistry, with no platform
 * check. openConnection and setCurrentPath record the current path and closeConnection clears it.
 * readBytes and writeBytes turn failures into null or false.
 */
package unnamed;

import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import multime.MultiME;

public final class SiemensFileAccess implements FileSystem {
	
	private String currentPath;
	
	public String getCurrentPath() {
		return currentPath;
	}
	
	public Enumeration listRoots() {
		return FileSystemRegistry.listRoots();
	}
	
	public Enumeration listDirectory(Connection selectedFile) throws IOException {
		// Connections must be the vendor FileConnection type or the cast throws
		// ClassCastException.
		return ((com.siemens.mp.io.file.FileConnection) selectedFile).list();
	}
	
	public Enumeration listDirectory(Connection selectedFile, String pattern, boolean tag) throws IOException {
		return ((com.siemens.mp.io.file.FileConnection) selectedFile).list(pattern, tag);
	}
	
	public boolean exists(Connection conn) {
		return ((com.siemens.mp.io.file.FileConnection) conn).exists();
	}
	
	/**
	 * Creates the file; returns true or throws IOException.
	 */
	public boolean createFile(Connection conn) throws IOException {
		((com.siemens.mp.io.file.FileConnection) conn).create();
		return true;
	}
	
	public boolean deleteFile(Connection conn) throws IOException {
		((com.siemens.mp.io.file.FileConnection) conn).delete();
		// Always true; failure comes only as an IOException.
		return true;
	}
	
	public boolean makeDirectory(Connection conn) throws IOException {
		((com.siemens.mp.io.file.FileConnection) conn).mkdir();
		return true;
	}
	
	public OutputStream openOutputStream(Connection conn) throws IOException {
		return ((com.siemens.mp.io.file.FileConnection) conn).openOutputStream();
	}
	
	public final void closeConnection(Connection conn) throws IOException {
		// Cleared before close, so the path is gone even if close throws.
		currentPath = null;
		conn.close();
	}
	
	public final byte[] readBytes(Connection conn) {
		byte[] data = null;
		InputStream is = null;
		try {
			long size = fileSize(conn);
		    is = openDataInputStream(conn);
		    // The size is cast to int; a single read returning fewer bytes yields null.
		    data = new byte[(int) size];
		    if (size != is.read(data)) {
		    	data = null;
		    }
		    is.close();
		} catch (Throwable e) {
			// Any exception yields null, closing the stream if it was opened.
			data = null;
			if (is != null) try { is.close(); } catch (IOException x) {}
		}
		return data;
	}
	
	public final boolean writeBytes(Connection conn, byte[] payload) {
		return writeBytes(conn, payload, 0, payload.length);
	}
	
	public final boolean writeBytes(Connection conn, byte[] payload, int offset, int length) {
		boolean output = false;
		OutputStream os = null;
		try {
		    // An existing file is deleted and recreated, so the payload replaces its content.
		    if (exists(conn)) {
		    	deleteFile(conn);
		    }
		    createFile(conn);
		    os = openOutputStream(conn);
		    os.write(payload, offset, length);
		    os.flush();
		    os.close();
		    output = true;
		} catch (Throwable e) {
			// Any exception gives false; the stream is closed if it had been opened.
			if (os != null) try { os.close(); } catch (IOException x) {}
		}
		return output;
	}
	
	public long fileSize(Connection conn) throws IOException {
		return ((com.siemens.mp.io.file.FileConnection) conn).fileSize();
	}
	
	public DataInputStream openDataInputStream(Connection conn) throws IOException {
		return ((com.siemens.mp.io.file.FileConnection) conn).openDataInputStream();
	}
	
	public DataOutputStream openDataOutputStream(Connection conn) throws IOException {
		return ((com.siemens.mp.io.file.FileConnection) conn).openDataOutputStream();
	}
	
	public Connection openConnection(String url) throws IOException {
		// The path is recorded before opening, so it stays set even if open throws.
		currentPath = url;
		return Connector.open(url);
	}
	
	public Connection openConnection(String url, int mode) throws IOException {
		currentPath = url;
		return Connector.open(url, mode);
	}
	
	public void setCurrentPath(String path) {
		currentPath = path;
	}
	
	public String[] getRootNames() {
		// No filtering here; the vendor enumeration is converted by TextUtils.toStringArray.
		return TextUtils.toStringArray(FileSystemRegistry.listRoots(), "");
	}
	static {MultiME.classLoaded("u");}
	
	public static void staticClinitSuperClone() {MultiME.classLoaded("u");}
	public static void staticSuperCleaningRoutine(){
	}
}
