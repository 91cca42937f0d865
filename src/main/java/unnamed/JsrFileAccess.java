/*
 * Implements FileSystem over JSR-75 FileConnection by casting each Connection and delegating to
 * it. openConnection and setCurrentPath record the path that getCurrentPath returns, and
 * closeConnection clears it. readBytes and writeBytes combine the lower-level calls and report
 * failure as null or false instead of throwing. When TextUtils.platform is 2, roots come from a
 * fixed list rather than the device registry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import multime.MultiME;

// 标准JSR-75文件系统
public final class JsrFileAccess implements FileSystem {
	
	private String currentPath;
	
	public String getCurrentPath() {
		return currentPath;
	}
	
	public Enumeration listRoots() {
		// Platform 2 wraps the fixed names from getRootNames.
		if (TextUtils.platform == 2){
			return new ArrayEnumeration(getRootNames());
		}else{
			return FileSystemRegistry.listRoots();
		}
	}
	
	public Enumeration listDirectory(Connection conn) throws IOException {
		// Each Connection must be a FileConnection or the cast throws ClassCastException.
		return ((FileConnection) conn).list();
	}
	
	public Enumeration listDirectory(Connection conn, String filter, boolean includeHidden) throws IOException {
		return ((FileConnection) conn).list(filter, includeHidden);
	}
	
	public boolean exists(Connection conn) {
		return ((FileConnection) conn).exists();
	}
	
	/**
	 * Creates the file; returns true or throws IOException.
	 */
	public boolean createFile(Connection conn) throws IOException {
		((FileConnection) conn).create();
		return true;
	}
	
	public boolean deleteFile(Connection conn) throws IOException {
		((FileConnection) conn).delete();
		// Like createFile, the result is always true; failure comes only as an IOException.
		return true;
	}
	
	public boolean makeDirectory(Connection conn) throws IOException {
		((FileConnection) conn).mkdir();
		return true;
	}
	
	public OutputStream openOutputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openOutputStream();
	}
	
	public final void closeConnection(Connection conn) throws IOException {
		// The path is cleared before close, so it is null even if close throws.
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
			// Any failure, including the size or open calls, yields null, closing the stream if it
			// was opened.
			data = null;
			if (is != null) try { is.close(); } catch (IOException x) {}
		}
		return data;
	}
	
	public final boolean writeBytes(Connection conn, byte[] payload) {
		return writeBytes(conn, payload, 0, payload.length);
	}
	
	public final boolean writeBytes(Connection conn, byte[] payload, int offset, int length) {
		boolean success = false;
		OutputStream os = null;
		try {
			// An existing file is deleted and recreated, so the payload replaces its content
			// rather than being appended.
			if (exists(conn)) {
			    deleteFile(conn);
			}
			createFile(conn);
			os = openOutputStream(conn);
			os.write(payload, offset, length);
			os.flush();
			os.close();
			success = true;
		} catch (Throwable e) {
			// Any exception gives false; the stream is closed if it had been opened.
			if (os != null) try { os.close(); } catch (IOException x) {}
		}
		return success;
	}
	
	public long fileSize(Connection conn) throws IOException {
		return ((FileConnection) conn).fileSize();
	}
	
	public DataInputStream openDataInputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openDataInputStream();
	}
	
	public DataOutputStream openDataOutputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openDataOutputStream();
	}
	
	/**
	 * The path is remembered for getCurrentPath before opening.
	 */
	public Connection openConnection(String filePath) throws IOException {
		currentPath = filePath;
		return Connector.open(filePath);
	}
	
	public Connection openConnection(String filePath, int mode) throws IOException {
		currentPath = filePath;
		return Connector.open(filePath, mode);
	}
	
	public void setCurrentPath(String path) {
		currentPath = path;
	}
	
	public String[] getRootNames() {
		String[] result = null;
		if (TextUtils.platform == 2) {
			// Fixed drive names; the registry is not consulted.
			result = new String[]{"0:/", "1:/", "2:/", "4:/"};
		} else {
			Vector list = new Vector();
			Enumeration roots = FileSystemRegistry.listRoots();
			while (roots.hasMoreElements()) {
				list.addElement(roots.nextElement());
			}
			result = new String[list.size()];
			// Platform 0 before the tutorial is seen keeps only non-null roots shorter than six
			// characters, e.g. "e:/" passes and any six-character name is dropped.
			if ((TextUtils.platform != 0) || (TextUtils.sawTutorial)) {
				list.copyInto(result);
			} else {
				int count = 0;
				for (int i = 0; i < list.size(); i++) {
					String path = (String) list.elementAt(i);
					if (path == null || path.length() >= 6) {
						continue;
					}
					result[count++] = path;
				}
				// Trims the unused tail left when roots were dropped.
				if (count < list.size()) {
					String[] slice = new String[count];
					System.arraycopy(result, 0, slice, 0, count);
					result = slice;
				}
			}
		}
		return result;
	}
	static {MultiME.classLoaded("t");}
	
	public static void staticClinitSuperClone() {MultiME.classLoaded("t");}
	public static void staticSuperCleaningRoutine(){
	}
}
