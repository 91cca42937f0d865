/*
 * Drives FileBrowser's folder-aware row lists in two ways: through the running MIDlet, using Host
 * commands and keys on the bookmarks list and the files screen, and through direct calls on new
 * FileBrowser objects. Rows come from Host.row, which puts the address at index 0, the name at 1,
 * the type as an Integer at 3 and the folder path at 9. The names helper prints each row's name
 * and path, so one string shows both order and placement. Real files are made under Host.ROOTS for
 * the files screen and the JSR-75, Siemens and Motorola access classes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.row;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.Before;
import org.junit.Test;

public class FoldersAndFilesTest {
	/**
	 * Host.start boots the MIDlet only once per JVM, so each test finds the lists and paths the
	 * earlier tests left.
	 */
	@Before
	public void start() throws Exception {
		Host.start();
	}

	private static Vector rows(Object[]... rows) {
		Vector v = new Vector();
		for (Object[] r : rows) {
			v.addElement(r);
		}
		return v;
	}

	private static String names(FileBrowser list) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < list.getEntryCount(); i++) {
			Object[] r = (Object[]) list.getEntry(i);
			// Name then folder path, so "x/b/a/" is row x in /b/a/ and "a//b/" is folder a/ inside
			// /b/; trim drops the last space.
			s.append(r[1]).append(r[9]).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void aFolderMovesWithItsRowsAndTheListSorts() throws Exception {
		FileBrowser bookmarks = TextUtils.bookmarks;
		bookmarks.setEntries(rows(row("903", "a/", 12, "/"), row("http://x/", "x", 8, "/a/"), row("http://y/", "y", 8, "/a/"),
				row("903", "b/", 12, "/"), row("http://z/", "Z", 8, "/"), row("", "home", 14, "/")));
		Host.command(10, Browser.canvas);
		Host.select("home");
		// Command 14 on the type-14 row named home leaves move mode off.
		Host.command(14, Browser.canvas);
		assertFalse(bookmarks.moveActive);
		Host.select("a/");
		// On a/ the same command starts a move, and opening b/ makes /b/ the folder it goes to.
		Host.command(14, Browser.canvas);
		Host.open("b/");
		assertEquals("/b/", bookmarks.currentPath);
		Host.command(15, Browser.canvas);
		// Command 15 puts a/ at the end of the list in /b/, and its rows x and y keep their places
		// with their path changed to /b/a/.
		assertEquals("x/b/a/ y/b/a/ b// Z/ home/ a//b/", names(bookmarks));
		Host.command(12, Browser.canvas);
		assertEquals("/", bookmarks.currentPath);
		Host.command(16, Browser.canvas);
		// Command 16 sorts the whole list by name, ignoring case (Z comes after y), across all
		// folders.
		assertEquals("a//b/ b// home/ x/b/a/ y/b/a/ Z/", names(bookmarks));
	}

	@Test
	public void theFilesScreenOpensAndLeavesFolders() throws Exception {
		new File(Host.ROOTS, "c/docs/sub").mkdirs();
		new File(Host.ROOTS, "c/docs/n.txt").createNewFile();
		Host.command(17, Browser.canvas);
		// Folder listing runs in the background, so settle waits for it before the view is read.
		Host.settle();
		FileBrowser files = Browser.manager.view;
		assertEquals("/", files.currentPath);
		// The types seen here are 10 for a root, 12 for a subfolder and 8 for a file.
		assertEquals(10, TextUtils.getType(find(files, "c/")));
		Host.open("c/");
		Host.settle();
		Host.open("docs/");
		Host.settle();
		assertEquals("/c/docs/", files.currentPath);
		// getBasePath names the same folder as currentPath, without the leading slash.
		assertEquals("c/docs/", Browser.manager.getBasePath());
		assertEquals(12, TextUtils.getType(find(files, "sub/")));
		assertEquals(8, TextUtils.getType(find(files, "n.txt")));
		Host.command(12, Browser.canvas);
		Host.settle();
		assertEquals("/c/", files.currentPath);
		Host.command(12, Browser.canvas);
		Host.settle();
		assertEquals("/", files.currentPath);
		// select throws when no visible row has that name, so this checks that the root list is
		// shown again.
		Host.select("c/");
	}

	private static Object[] find(FileBrowser list, String name) {
		for (int i = 0; i < list.getEntryCount(); i++) {
			if (name.equals(((Object[]) list.getEntry(i))[1])) {
				return (Object[]) list.getEntry(i);
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void jsrFileAccessWritesReadsReplacesAndLists() throws Exception {
		FileSystem fs = TextUtils.fileSystems[0];
		Connection file = fs.openConnection("file:///c/rw.bin");
		assertEquals("file:///c/rw.bin", fs.getCurrentPath());
		assertTrue(fs.writeBytes(file, new byte[] { 1, 2, 3, 4 }));
		assertEquals(4, fs.fileSize(file));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, fs.readBytes(file));
		// A second write replaces the four bytes written before instead of appending to them.
		assertTrue(fs.writeBytes(file, new byte[] { 9 }));
		assertArrayEquals(new byte[] { 9 }, fs.readBytes(file));
		fs.closeConnection(file);
		assertTrue(Collections.list(fs.listDirectory(fs.openConnection("file:///c/"))).contains("rw.bin"));
	}

	@Test
	public void siemensAndMotorolaAccessWorkThroughTheirConnections() throws Exception {
		FileSystem[] phones = { new SiemensFileAccess(), new MotorolaFileAccess() };
		Class[] types = { com.siemens.mp.io.file.FileConnection.class, com.motorola.io.file.FileConnection.class };
		for (int i = 0; i < 2; i++) {
			Connection file = connection(types[i], "file:///c/phone" + i + ".bin");
			assertTrue(phones[i].writeBytes(file, new byte[] { 5, 6 }));
			assertTrue(phones[i].writeBytes(file, new byte[] { 7 }));
			assertArrayEquals(new byte[] { 7 }, phones[i].readBytes(file));
			assertTrue(Collections.list(phones[i].listDirectory(connection(types[i], "file:///c/"))).contains("phone" + i + ".bin"));
		}
		String[] roots = phones[0].getRootNames();
		String[] motorola = phones[1].getRootNames();
		for (int i = 0; i < roots.length; i++) {
			// Each Motorola root name equals the Siemens one without its first character.
			assertEquals(roots[i].substring(1), motorola[i]);
		}
	}

	/** A phone's FileConnection, made here over MicroEmulator's JSR-75 one. */
	private static Connection connection(Class type, String url) throws Exception {
		FileConnection real = (FileConnection) Connector.open(url);
		// Each call on the phone interface looks up, by reflection, the JSR-75 method with the
		// same name and parameter types and runs it on the real connection.
		return (Connection) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
				(proxy, method, args) -> FileConnection.class.getMethod(method.getName(), method.getParameterTypes()).invoke(real, args));
	}

	@Test
	public void pastingMovesRowsInOrderPastTheirOldPlaces() {
		FileBrowser list = new FileBrowser(0, 0);
		Object[][] r = { row("", "A", 8, "/"), row("", "B", 8, "/"), row("", "C", 8, "/"), row("", "D", 8, "/"), row("", "E", 8, "/") };
		list.setEntries(rows(r));
		list.pendingItems.addElement(r[0]);
		list.pendingItems.addElement(r[1]);
		list.pasteActive = true;
		// Pasting pending rows A and B at index 3, which is D's place before the move, removes
		// them from the front and puts them after D in their pending order.
		list.pasteEntries(3);
		assertEquals("C/ D/ A/ B/ E/", names(list));
		assertFalse(list.pasteActive);
		assertTrue(list.pendingItems.isEmpty());
	}

	@Test
	public void pathsSplitAndPopAsTheirCommentsSay() {
		// splitPath cuts before the last segment, and a trailing slash stays with that segment; a
		// string with no slash comes back whole with an empty second part.
		assertArrayEquals(new String[] { "a/", "b/" }, FileBrowser.splitPath("a/b/"));
		assertArrayEquals(new String[] { "abc", "" }, FileBrowser.splitPath("abc"));
		assertArrayEquals(new String[] { "/x/", "y" }, FileBrowser.splitPath("/x/y"));
		FileBrowser list = new FileBrowser(0, 0);
		// Each triple holds a start path, the segment popPathSegment returns and the path left;
		// "a/" and "/" both return an empty segment and leave the root.
		String[][] pops = { { "/a/b/", "b/", "/a/" }, { "/a/", "a/", "/" }, { "a/", "", "/" }, { "/", "", "/" } };
		for (String[] pop : pops) {
			list.currentPath = pop[0];
			assertEquals(pop[1], list.popPathSegment());
			assertEquals(pop[2], list.currentPath);
		}
		Object[] noFolder = row("", "n", 8, null);
		FileBrowser.normalizeEntries(rows(noFolder), false);
		assertEquals("/", noFolder[9]);
	}

	@Test
	public void uniqueNamesRenameTheOldFolderAndItsRows() {
		FileBrowser list = new FileBrowser(0, 0);
		list.setEntries(rows(row("903", "x/", 12, "/"), row("903", "x[1]/", 12, "/"), row("http://c/", "c", 8, "/x/")));
		assertEquals("y/", list.makeUniqueName("y/", "/", true));
		// A taken name gets the next free suffix: x[1]/ exists, so this gives x[2]/; with false,
		// no row changes.
		assertEquals("x[2]/", list.makeUniqueName("x/", "/", false));
		assertEquals("x// x[1]// c/x/", names(list));
		// With true, the suffix goes to the existing x/ folder, and row c moves from /x/ to /x[2]/
		// with it.
		assertEquals("x[2]/", list.makeUniqueName("x/", "/", true));
		assertEquals("x[2]// x[1]// c/x[2]/", names(list));
	}

	@Test
	public void removingATypeRemovesNeighboursToo() {
		FileBrowser list = new FileBrowser(0, 0);
		list.setEntries(rows(row("", "a", 8, "/"), row("", "b", 12, "/"), row("", "c", 12, "/"), row("", "d", 8, "/"), row("", "e", 12, "/")));
		// Rows b, c and e have type 12 and are removed; a and d stay in order.
		list.removeEntriesOfType(12);
		assertEquals("a/ d/", names(list));
	}

	@Test
	public void longRootNamesAreHiddenUntilTheTutorialIsSeen() {
		new File(Host.ROOTS, "memcard").mkdirs();
		assertFalse(Arrays.asList(TextUtils.fileSystems[0].getRootNames()).contains("memcard/"));
		TextUtils.sawTutorial = true;
		try {
			assertTrue(Arrays.asList(TextUtils.fileSystems[0].getRootNames()).contains("memcard/"));
		} finally {
			// sawTutorial is static, so it is reset for the tests that follow.
			TextUtils.sawTutorial = false;
		}
		assertTrue(Arrays.asList(TextUtils.fileSystems[0].getRootNames()).contains("c/"));
	}
}
