/*
 * Static helpers used across the program: case folding, UTF-8, hex and Base64 coding, path
 * strings, bookmark rows and their storage. saveList writes a list as one binary record through
 * writeRecord, and readRows reads that format back through readRecord; each store holds a single
 * record. The static block and staticClinitSuperClone set the same defaults, and
 * staticSuperCleaningRoutine clears them, so newEntry(true) fails until the clone method runs
 * again. Instances carry only the position fields of the list on the canvas.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * Static helpers of the whole program. An instance is a utils container: the state of the list
 * shown on the canvas (file system, selection, progress).
 */
public final class TextUtils {

	public static FileSystem[] fileSystems;
	public static FileBrowser bookmarks;
	public static Vector speedDials;
	public static int platform;
	public static boolean sawTutorial;
	public static int defaultPageLength;
	public static long startTime;

	private static Random random;
	private static final String HEX = "0123456789abcdef";
	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public int fileSystemIndex;
	public int selected = -1;
	public int top;
	public boolean busy;

	static {
		MultiME.classLoaded("l");
		// The default page length, and the random source for new row ids.
		defaultPageLength = 1000;
		random = new Random();
	}

	/** The program's texts are not part of this project: a text is shown by its number. */
	public static String getString(int id) {
		return String.valueOf(id);
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static String concat(String... parts) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			buffer.append(parts[i]);
		}
		return buffer.toString();
	}

	public static char toLower(char c) {
		// Cyrillic capitals U+0410..U+042F become U+0430..U+044F by adding 0x20, and
		// U+0400..U+040F become U+0450..U+045F by adding 0x50, before the library mapping is
		// tried.
		if (c >= 0x410 && c <= 0x42F) {
			return (char) (c + 0x20);
		}
		if (c >= 0x400 && c <= 0x40F) {
			return (char) (c + 0x50);
		}
		return Character.toLowerCase(c);
	}

	public static char toUpper(char c) {
		// These are the reverse of toLower's two Cyrillic ranges.
		if (c >= 0x430 && c <= 0x44F) {
			return (char) (c - 0x20);
		}
		if (c >= 0x450 && c <= 0x45F) {
			return (char) (c - 0x50);
		}
		return Character.toUpperCase(c);
	}

	public static void collectGarbage() {
		System.gc();
	}

	public static void closeQuietly(Connection c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Throwable ignored) {
		}
	}

	public static void showDisplay(Displayable d) {
		Browser.display.setCurrent(d);
	}

	public static Thread handleTask(Runnable task) {
		Thread thread = new Thread(task);
		thread.start();
		return thread;
	}

	/** Writes s[off..off+len) as UTF-8 into d (nothing when countOnly); returns the byte count. */
	public static int encodeUtf8(char[] s, int off, int len, byte[] d, int dOff, boolean countOnly) {
		// n counts from dOff, so a countOnly pass with a null d gives the size needed for a later
		// real pass.
		int n = dOff;
		for (int i = off; i < off + len; i++) {
			char c = s[i];
			// A char takes one byte below 0x80, two below 0x800 and three otherwise; each char is
			// one UTF-16 unit and is coded on its own.
			if (c < 0x80) {
				if (!countOnly) d[n] = (byte) c;
				n++;
			} else if (c < 0x800) {
				if (!countOnly) {
					// Example: 'é' (0xE9) gives 0xC0 | 3 = 0xC3, then 0x80 | 0x29 = 0xA9.
					d[n] = (byte) (0xC0 | c >> 6);
					d[n + 1] = (byte) (0x80 | c & 0x3F);
				}
				n += 2;
			} else {
				if (!countOnly) {
					d[n] = (byte) (0xE0 | c >> 12);
					d[n + 1] = (byte) (0x80 | c >> 6 & 0x3F);
					d[n + 2] = (byte) (0x80 | c & 0x3F);
				}
				n += 3;
			}
		}
		return n - dOff;
	}

	/** Decodes UTF-8 bytes s[off..off+len) into d; returns the char count. */
	public static int decodeUtf8(byte[] s, int off, int len, char[] d) {
		int n = 0;
		// n rises once per sequence, so it ends as the char count; d must have room for that many
		// chars.
		for (int i = off; i < off + len; n++) {
			int b = s[i] & 0xFF;
			if (b < 0x80) {
				d[n] = (char) b;
				i++;
			} else if (b < 0xE0) {
				d[n] = (char) ((b & 0x1F) << 6 | s[i + 1] & 0x3F);
				i += 2;
			} else {
				d[n] = (char) ((b & 0x0F) << 12 | (s[i + 1] & 0x3F) << 6 | s[i + 2] & 0x3F);
				i += 3;
			}
		}
		return n;
	}

	public static String byteToHex(byte b) {
		// Masking after the shift keeps a negative byte right: (byte) -1 gives "ff".
		return new StringBuffer(2).append(HEX.charAt(b >> 4 & 0xF)).append(HEX.charAt(b & 0xF)).toString();
	}

	public static byte[] hexToBytes(String hex) {
		// Two hex digits make each byte, and an odd last digit is ignored; for example, "ff00"
		// gives { -1, 0 }.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}

	public static byte[] base64Encode(byte[] data, int off, int len) {
		// Every started group of three bytes takes four chars, so len 4 gives 8.
		byte[] out = new byte[(len + 2) / 3 * 4];
		for (int i = 0, o = 0; i < len; i += 3, o += 4) {
			// rest is how many input bytes this group still has; missing ones count as zero bits.
			int rest = len - i;
			int bits = (data[off + i] & 0xFF) << 16 | (rest > 1 ? (data[off + i + 1] & 0xFF) << 8 : 0) | (rest > 2 ? data[off + i + 2] & 0xFF : 0);
			for (int k = 0; k < 4; k++) {
				// A group with rest bytes gives rest + 1 real chars and pads the rest with '=';
				// one byte gives two chars and "==".
				out[o + k] = (byte) (k <= rest ? BASE64.charAt(bits >> 18 - 6 * k & 0x3F) : '=');
			}
		}
		return out;
	}

	public static byte[] base64Decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			// Bytes outside the alphabet, such as '=' and line breaks, are skipped; a negative
			// byte widens to a negative value and finds nothing.
			int value = BASE64.indexOf(data[i]);
			if (value < 0) {
				continue;
			}
			bits = bits << 6 | value;
			// Every fourth char completes 24 bits, which become three bytes; write keeps only the
			// low 8 bits of each value, so older high bits left in bits do no harm.
			if (++count % 4 == 0) {
				out.write(bits >> 16);
				out.write(bits >> 8);
				out.write(bits);
			}
		}
		// Two leftover chars give one byte and three give two; a single leftover char is dropped.
		if (count % 4 > 1) {
			bits <<= 6 * (4 - count % 4);
			out.write(bits >> 16);
			if (count % 4 == 3) {
				out.write(bits >> 8);
			}
		}
		return out.toByteArray();
	}

	public static int parseNumber(String s) {
		try {
			// Blanks around the number are allowed; null or anything unparseable gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** split("/a/b/", 0, '/') gives "/", "/a/", "/a/b/": s up to each sep at or after from, then s. */
	public static String[] split(String s, int from, char sep) {
		Vector parts = new Vector();
		int done = 0;
		for (int i = s.indexOf(sep, from); i != -1; i = s.indexOf(sep, i + 1)) {
			parts.addElement(s.substring(0, i + 1));
			// done marks the end of the last prefix, so s itself is added only when text follows
			// the last sep; for example, split("a/b", 0, '/') gives "a/" and then "a/b".
			done = i + 1;
		}
		if (done < s.length()) {
			parts.addElement(s);
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String shorten(String s, int n) {
		return s.length() > n ? s.substring(0, n) : s;
	}

	public static String stripNumericPrefix(String s, boolean keep) {
		// Only a leading "0/" or "1/" is removed; other strings come back unchanged.
		return s.startsWith("0/") || s.startsWith("1/") ? s.substring(2) : s;
	}

	public static String joinPath(String a, String b) {
		// Exactly one slash joins a and b: "x/" + "/y", "x" + "/y", "x/" + "y" and "x" + "y" all
		// give "x/y", and an empty a gives "/" + b.
		if (endsWith(a, '/') && b.startsWith("/")) {
			return a + b.substring(1);
		}
		return endsWith(a, '/') || b.startsWith("/") ? a + b : a + '/' + b;
	}

	/** Drops repeated slashes; the result begins and ends with '/'. */
	public static String cleanPath(String s) {
		// Starting the buffer with '/' makes a leading slash in s collapse into it: "a//b" and
		// "/a/b" both give "/a/b/", and "" gives "/".
		StringBuffer buffer = new StringBuffer("/");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '/' || buffer.charAt(buffer.length() - 1) != '/') {
				buffer.append(c);
			}
		}
		if (buffer.charAt(buffer.length() - 1) != '/') {
			buffer.append('/');
		}
		return buffer.toString();
	}

	/** Trims the blanks around each segment of a path. */
	public static String formatPath(String s) {
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		// Example: " a / b " gives "a/b".
		for (int i = s.indexOf('/'); i != -1; i = s.indexOf('/', start)) {
			buffer.append(s.substring(start, i).trim()).append('/');
			start = i + 1;
		}
		return buffer.append(s.substring(start).trim()).toString();
	}

	public static String trimSlash(String s) {
		return endsWith(s, '/') ? s.substring(0, s.length() - 1) : s;
	}

	public static boolean endsWith(String s, char c) {
		return s.length() > 0 && s.charAt(s.length() - 1) == c;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static int getType(Object[] entry) {
		// Slot 3 must hold an Integer, as newEntry puts there.
		return ((Integer) entry[3]).intValue();
	}

	public static boolean hasType(Object[] entry, int type) {
		return getType(entry) == type;
	}

	/** A bookmark row: address, name, icon, type 8, three data values, id, previous id, folder. */
	public static Object[] newEntry(boolean newId) {
		byte[] id = null;
		if (newId) {
			id = new byte[16];
			// The id is 16 random bytes, each taking the low 8 bits of nextInt.
			for (int i = 0; i < 16; i++) {
				id[i] = (byte) random.nextInt();
			}
		}
		return new Object[] { "", "", null, new Integer(8), new Integer(0), new Integer(0), new Integer(0), id, null, "/" };
	}

	/** Orders the rows from..to-1 by name, ignoring case. */
	public static void sort(Vector v, int from, int to) {
		// Insertion sort: rows with equal names keep their order, and the number of moves grows
		// with the square of the count.
		for (int i = from + 1; i < to; i++) {
			Object row = v.elementAt(i);
			int k = i;
			while (k > from && compareNames((Object[]) v.elementAt(k - 1), (Object[]) row) > 0) {
				v.setElementAt(v.elementAt(k - 1), k);
				k--;
			}
			v.setElementAt(row, k);
		}
	}

	private static int compareNames(Object[] a, Object[] b) {
		String x = (String) a[1];
		String y = (String) b[1];
		for (int i = 0; i < x.length() && i < y.length(); i++) {
			// Chars are compared after toLower, and when one name is a prefix of the other the
			// shorter comes first; "ab" equals "AB", and "a" sorts before "ab".
			int d = toLower(x.charAt(i)) - toLower(y.charAt(i));
			if (d != 0) {
				return d;
			}
		}
		return x.length() - y.length();
	}

	public static String[] toStringArray(Enumeration e, String prefix) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.addElement(prefix + e.nextElement());
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/** Fills the speed dials up to their nine slots. */
	public static void fillSpeedDials() {
		// Appends nine rows without ids on each call, whatever speedDials already holds;
		// speedDials must be set first.
		for (int i = 0; i < 9; i++) {
			speedDials.addElement(newEntry(false));
		}
	}

	/** Stores the bookmarks or the speed dials, whichever list this is. */
	public static void saveList(Vector list, boolean repaint) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The layout is the row count, then for each row its slot count, then for each slot a
			// tag (1 string, 2 Integer, 3 byte array with its length, 0 anything else, null
			// included) followed by the value.
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				Object[] row = (Object[]) list.elementAt(i);
				out.writeByte(row.length);
				for (int k = 0; k < row.length; k++) {
					Object slot = row[k];
					if (slot instanceof String) {
						out.writeByte(1);
						out.writeUTF((String) slot);
					} else if (slot instanceof Integer) {
						out.writeByte(2);
						out.writeInt(((Integer) slot).intValue());
					} else if (slot instanceof byte[]) {
						out.writeByte(3);
						out.writeInt(((byte[]) slot).length);
						out.write((byte[]) slot);
					} else {
						out.writeByte(0);
					}
				}
			}
			// The store is picked by identity: only the speedDials vector itself goes to
			// "speeddials", and any other list goes to "bookmarks".
			writeRecord(list == speedDials ? "speeddials" : "bookmarks", bytes.toByteArray());
		} catch (Exception e) {
			// Any failure, such as a string too long for writeUTF, shows text 55.
			State.reportError(55);
		}
		// The repaint happens even when saving failed.
		if (repaint) {
			Browser.canvas.repaint();
		}
	}

	/** The rows that saveList stored under this name; none when there are none. */
	static Vector readRows(String store) throws Exception {
		Vector rows = new Vector();
		DataInputStream in = readRecord(store);
		// An absent or empty store gives zero rows.
		for (int n = in == null ? 0 : in.readInt(); n > 0; n--) {
			Object[] row = new Object[in.readByte()];
			for (int k = 0; k < row.length; k++) {
				// Tag 0, or any unknown tag, leaves the slot null and reads no value.
				switch (in.readByte()) {
				case 1:
					row[k] = in.readUTF();
					break;
				case 2:
					row[k] = new Integer(in.readInt());
					break;
				case 3:
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					row[k] = data;
					break;
				}
			}
			rows.addElement(row);
		}
		return rows;
	}

	static void writeRecord(String store, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			// Each store holds a single record: the first write adds it, giving it id 1, and later
			// writes replace record 1.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	static DataInputStream readRecord(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			// getRecord returns the bytes as a new array, so the stream stays readable after the
			// store is closed.
			return rs.getNumRecords() == 0 ? null : new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Selects a visible row of the shown list (-1 none) and the first row drawn. */
	public void moveSelection(int index, int top) {
		selected = index;
		this.top = top;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("l");
		defaultPageLength = 1000;
		random = new Random();
	}

	public static void staticSuperCleaningRoutine() {
		fileSystems = null;
		bookmarks = null;
		speedDials = null;
		platform = 0;
		sawTutorial = false;
		defaultPageLength = 0;
		startTime = 0;
		random = null;
	}
}
