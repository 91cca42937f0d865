/*
 * Tests bookmark export and import end to end through Host, which starts the program and sends it
 * commands, with files kept in folders under Host.ROOTS. Exports are checked either by importing
 * them again or by reading the written bookmark.htm. Status texts are compared as numbers, since
 * getString returns the text's number. Each test starts from a fresh host with no pending marks
 * and no status text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.row;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

public class BookmarkFileTest {
	@Before
	public void start() throws Exception {
		Host.start();
		TextUtils.bookmarks.clearPending();
		Browser.canvas.statusText = null;
	}

	/**
	 * Creates the folder under the "c" root, sends command 17 to the canvas and lets the host
	 * settle, then opens the folder in the manager's view so that the next export or import works
	 * there.
	 */
	private static File folder(String name) throws Exception {
		File folder = new File(Host.ROOTS, "c/" + name);
		folder.mkdirs();
		Host.command(17, Browser.canvas);
		Host.settle();
		Browser.manager.view.openPath("/c/" + name + "/");
		return folder;
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void exportedBookmarksImportBackWithEachIconChoice() throws Exception {
		// The rows are two nested folders, one bookmark inside the inner folder, and one at the
		// root whose name has characters outside ASCII, which tests the UTF-8 round trip.
		Object[][] rows = { row("903", "news/", 12, "/"), row("903", "local/", 12, "/news/"), row("http://a.example/", "A site", 8, "/news/local/"),
				row("http://b.example/", "B\u00e9 \u20ac \u043d", 8, "/") };
		// The bookmark inside the nested folder gets icon bytes and a data value in slot 4, and
		// both must survive the round trip.
		rows[2][2] = new byte[] { -119, 80, 78, 71 };
		rows[2][4] = new Integer(7);
		// mode is the index chosen in the list that command 27 shows; the three choices differ in
		// how icons are exported.
		for (int mode = 0; mode < 3; mode++) {
			Vector bookmarks = new Vector();
			for (Object[] r : rows) {
				bookmarks.addElement(Document.copyEntry(r));
			}
			TextUtils.bookmarks.setEntries(bookmarks);
			Object[] dial = (Object[]) TextUtils.speedDials.elementAt(0);
			dial[0] = "http://dial.example/";
			dial[1] = "Dial";
			dial[2] = new byte[] { 1, 2 };
			File folder = folder("round" + mode);
			Host.command(27, Browser.canvas);
			ItemList choices = Host.shown(ItemList.class);
			choices.setSelectedIndex(mode, true);
			Host.command(9, choices);
			Host.settle();
			assertEquals("71", Browser.canvas.statusText);
			// Only choice 1 writes the icon as a separate file, 1.png.
			assertEquals(mode == 1, new File(folder, "1.png").exists());

			// Emptying the bookmarks and reopening the folder ensures the import below cannot find
			// rows left over from the export.
			TextUtils.bookmarks.setEntries(new Vector());
			Browser.manager.view.openPath(Browser.manager.view.currentPath);
			Host.open("bookmark.htm");
			Host.settle();
			Host.command(10, Browser.canvas);
			assertEquals(rows.length, TextUtils.bookmarks.getEntryCount());
			for (int i = 0; i < rows.length; i++) {
				Object[] back = (Object[]) TextUtils.bookmarks.getEntry(i);
				// Slots 0, 1, 3, 4 and 9 (address, name, type, data and folder), and the id in
				// slot 7, must come back equal.
				for (int slot : new int[] { 0, 1, 3, 4, 9 }) {
					assertEquals(rows[i][slot], back[slot]);
				}
				assertArrayEquals((byte[]) rows[i][7], (byte[]) back[7]);
				// With choice 0 no icon comes back; the other choices bring back the exported
				// bytes, for bookmarks and speed dials alike.
				assertArrayEquals(mode == 0 ? null : (byte[]) rows[i][2], (byte[]) back[2]);
			}
			dial = (Object[]) TextUtils.speedDials.elementAt(0);
			assertEquals("Dial", dial[1]);
			assertEquals("http://dial.example/", dial[0]);
			assertArrayEquals(mode == 0 ? null : new byte[] { 1, 2 }, (byte[]) dial[2]);
			// After the import there are still exactly nine speed dials.
			assertEquals(9, TextUtils.speedDials.size());
		}
	}

	@Test
	public void importReadsTypesFoldersAndDataAndAddsMissingFolders() throws Exception {
		File folder = folder("rules");
		// Tags appear in both cases. The first link is a folder with data values 5, 7 and 8, the
		// second is a bookmark in /g/h/ with data value 6, and the third has nothing after the
		// colon of its fav value.
		write(new File(folder, "bookmark.htm"), "<DL><P>\n"
				+ "<DT><A HREF=\"op:bkmfolder\">f/</A><PARAM NAME=\"fav\" VALUE=\"14:/\"><DATA NAME=\"dat5\" VALUE=\"3\">"
				+ "<DATA NAME=\"dat7\" VALUE=\"00112233445566778899aabbccddeeff\"><DATA NAME=\"dat8\" VALUE=\"ff00\">\n"
				+ "<DT><a href=\"http://x.example/\">X</a><param name=\"fav\" value=\"0:/g/h/\"><data name=\"dat6\" value=\"9\">\n"
				+ "<DT><A HREF=\"http://d.example/\">D</A><PARAM NAME=\"fav\" VALUE=\"8:\">\n</DL><P>");
		Browser.manager.importPath = "bookmark.htm";
		new BookmarkManager(Browser.manager).startTask(28);
		Host.settle();
		Object[] f = (Object[]) TextUtils.bookmarks.getEntry(0);
		assertEquals("903", f[0]);
		assertEquals(12, TextUtils.getType(f));
		assertEquals(new Integer(3), f[5]);
		assertEquals("00112233445566778899aabbccddeeff", hex((byte[]) f[7]));
		assertEquals("ff00", hex((byte[]) f[8]));
		Object[] x = (Object[]) TextUtils.bookmarks.getEntry(1);
		assertEquals(8, TextUtils.getType(x));
		assertEquals("/g/h/", x[9]);
		assertEquals(new Integer(9), x[6]);
		// Folders g/ and h/ did not exist, so the import adds them, which brings the count to
		// four: f/, X, g/ and h/.
		assertTrue(FileBrowser.containsEntry(TextUtils.bookmarks.getEntries(), "g/", "/", -1));
		assertTrue(FileBrowser.containsEntry(TextUtils.bookmarks.getEntries(), "h/", "/g/", -1));
		assertEquals(4, TextUtils.bookmarks.getEntryCount());
		// The link with an empty folder is not among the bookmarks; it shows up as speed dial 0, a
		// row of nine slots.
		Object[] dial = (Object[]) TextUtils.speedDials.elementAt(0);
		assertEquals(9, dial.length);
		assertEquals("D", dial[1]);
		// The import also stored the four rows in the "bookmarks" record store.
		assertEquals(4, TextUtils.readRows("bookmarks").size());
	}

	private static String hex(byte[] bytes) {
		StringBuffer s = new StringBuffer();
		for (byte b : bytes) {
			s.append(TextUtils.byteToHex(b));
		}
		return s.toString();
	}

	@Test
	public void exportTakesOnlyTheMarkedRows() throws Exception {
		Vector bookmarks = new Vector();
		bookmarks.addElement(row("http://keep.example/", "Keep", 8, "/"));
		bookmarks.addElement(row("http://skip.example/", "Skip", 8, "/"));
		bookmarks.addElement(row("903", "a/", 12, "/"));
		bookmarks.addElement(row("903", "f/", 12, "/a/"));
		bookmarks.addElement(row("http://in.example/", "Inside", 8, "/a/f/"));
		TextUtils.bookmarks.setEntries(bookmarks);
		// Keep, and then the folder f/ inside a/, are each selected and sent command 13; command
		// 12 is the Back command.
		Host.command(10, Browser.canvas);
		Host.select("Keep");
		Host.command(13, Browser.canvas);
		Host.open("a/");
		Host.select("f/");
		Host.command(13, Browser.canvas);
		Host.command(12, Browser.canvas);
		File folder = folder("marked");
		BookmarkManager export = new BookmarkManager(Browser.manager);
		export.startTask(27);
		Host.settle();
		String html = new String(Files.readAllBytes(new File(folder, "bookmark.htm").toPath()), "UTF-8");
		// Keep and the row inside the chosen folder f/ are exported and Skip is not, and
		// pasteActive is false afterwards.
		assertTrue(html.contains(">Keep</A>"));
		assertTrue(html.contains(">Inside</A>"));
		assertFalse(html.contains("Skip"));
		assertFalse(TextUtils.bookmarks.pasteActive);
	}

	@Test
	public void aFileThatCannotBeReadOrIsStoppedReportsFailure() throws Exception {
		folder("missing");
		// before is taken only once, so the check at the end shows that none of the three failed
		// imports changed the bookmarks.
		Vector before = TextUtils.bookmarks.getEntries();
		Browser.manager.importPath = "gone.htm";
		new BookmarkManager(Browser.manager).startTask(28);
		Host.settle();
		// "55" is text 55, the same one saveList reports when it fails.
		assertEquals("55", Browser.canvas.statusText);

		Browser.canvas.statusText = null;
		// A file that ends inside a link fails the same way.
		write(new File(folder("truncated"), "bookmark.htm"), "<DT><A HREF=\"http://t/\">T");
		Browser.manager.importPath = "bookmark.htm";
		new BookmarkManager(Browser.manager).startTask(28);
		Host.settle();
		assertEquals("55", Browser.canvas.statusText);

		Browser.canvas.statusText = null;
		write(new File(folder("stopped"), "bookmark.htm"), "<DT><A HREF=\"http://s/\">S</A>\n");
		Browser.manager.importPath = "bookmark.htm";
		BookmarkManager task = new BookmarkManager(Browser.manager);
		task.startTask(28);
		// stopBtn is private, so reflection reads it, and the test presses it as the user would.
		Field stop = BookmarkManager.class.getDeclaredField("stopBtn");
		stop.setAccessible(true);
		// While the import runs, the canvas has a command that Host.commands lists as -1, and it
		// must be gone once the import has stopped.
		assertTrue(Host.commands(Browser.canvas).contains(-1));
		task.commandAction((Command) stop.get(task), Browser.canvas);
		Host.settle();
		assertEquals("55", Browser.canvas.statusText);
		assertEquals(before, TextUtils.bookmarks.getEntries());
		assertFalse(Host.commands(Browser.canvas).contains(-1));
	}
}
