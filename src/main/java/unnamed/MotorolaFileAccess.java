/*
 * Provides file storage through Motorola's FileConnection API, behind the FileSystem interface.
 * Callers open a Connection from a URL, pass it to the per-connection operations, and close it
 * with closeConnection. Each per-connection method casts the Connection to FileConnection, so it
 * needs a connection opened on a file URL. readBytes and writeBytes build on those methods to move
 * a whole file in one call. The one mutable field, the last opened URL, is the only state kept
 * between calls.
 */
package unnamed;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import multime.MultiME;

public final class MotorolaFileAccess implements FileSystem
{
  /**
   * Set by both openConnection overloads and by setCurrentPath, and reset to null by
   * closeConnection.
   */
  private String url;

  static {
    MultiME.classLoaded("j");
  }

  public String getCurrentPath()
  {
    return this.url;
  }

  public void setCurrentPath(String url) {
    this.url = url;
  }

  /**
   * Remembers the last URL opened; closeConnection() clears it.
   */
  public Connection openConnection(String url) throws IOException {
    this.url = url;
    return Connector.open(url);
  }

  public Connection openConnection(String url, int mode) throws IOException {
    this.url = url;
    return Connector.open(url, mode);
  }

  public Enumeration listRoots() {
    return FileSystemRegistry.listRoots();
  }

  public String[] getRootNames() {
    // Each root name loses its first character, so a root listed as "/x" is returned as "x".
    String[] names = TextUtils.toStringArray(FileSystemRegistry.listRoots(), "");
    for (int i = 0; i < names.length; i++) {
      names[i] = names[i].substring(1);
    }
    return names;
  }

  public Enumeration listDirectory(Connection connection) throws IOException {
    return ((FileConnection)connection).list();
  }

  public Enumeration listDirectory(Connection connection, String filter, boolean includeHidden) throws IOException {
    return ((FileConnection)connection).list(filter, includeHidden);
  }

  public boolean exists(Connection connection) {
    return ((FileConnection)connection).exists();
  }

  /**
   * Always returns true when it returns at all; a failed create is reported only by the
   * IOException.
   */
  public boolean createFile(Connection connection) throws IOException {
    ((FileConnection)connection).create();
    return true;
  }

  public boolean deleteFile(Connection connection) throws IOException {
    ((FileConnection)connection).delete();
    return true;
  }

  public boolean makeDirectory(Connection connection) throws IOException {
    ((FileConnection)connection).mkdir();
    return true;
  }

  public OutputStream openOutputStream(Connection connection) throws IOException {
    return ((FileConnection)connection).openOutputStream();
  }

  public DataOutputStream openDataOutputStream(Connection connection) throws IOException
  {
    return ((FileConnection)connection).openDataOutputStream();
  }

  public DataInputStream openDataInputStream(Connection connection) throws IOException {
    return ((FileConnection)connection).openDataInputStream();
  }

  public long fileSize(Connection connection) throws IOException {
    return ((FileConnection)connection).fileSize();
  }

  /**
   * The URL is cleared before close, so it is already null if close throws.
   */
  public final void closeConnection(Connection connection) throws IOException
  {
    this.url = null;
    connection.close();
  }

  /**
   * The buffer is sized from fileSize and filled by a single read call. If that call returns fewer
   * bytes than the size, the result is null. Any Throwable, including a failed open, also gives
   * null after the stream is closed.
   */
  public final byte[] readBytes(Connection connection)
  {
    InputStream stream = null;
    try
    {
      long size = fileSize(connection);
      stream = openDataInputStream(connection);
      byte[] data = new byte[(int)size];
      if (size != stream.read(data)) data = null;
      stream.close();
      return data;
    }
    catch (Throwable e) {
      if (stream != null) try { stream.close(); } catch (IOException x) {}
    }
    return null;
  }

  public final boolean writeBytes(Connection connection, byte[] data)
  {
    return writeBytes(connection, data, 0, data.length);
  }

  /**
   * An existing file is deleted and recreated, so no old bytes past offset+length survive the
   * write. Any Throwable gives false. A failure after the delete leaves the file missing or only
   * partly written.
   */
  public final boolean writeBytes(Connection connection, byte[] data, int offset, int length)
  {
    OutputStream stream = null;
    try
    {
      if (exists(connection)) {
        deleteFile(connection);
      }
      createFile(connection);
      stream = openOutputStream(connection);
      stream.write(data, offset, length);
      stream.flush();
      stream.close();
      return true;
    } catch (Throwable e) {
      if (stream != null) try { stream.close(); } catch (IOException x) {}
    }
    return false;
  }

  /**
   * Repeats the work of the static initializer.
   */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("j");
  }

  public static void staticSuperCleaningRoutine() {}
}
