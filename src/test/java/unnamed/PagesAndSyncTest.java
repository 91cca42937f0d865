/*
 * Checks the page and sync paths of the running MIDlet: opening a bookmark as a page, answering a
 * page that asked for a file, the job worker, and applying sync replies. Each test starts with
 * bookmarks A, B and C at the root, sync token t0 and both revisions at 0. A sync reply is built
 * as bytes with reply, then bookmark or raw writes for each item, and apply feeds it to a
 * TaskRunner on the test thread. The tests then read the list, the stored records and the State
 * fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.row;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PagesAndSyncTest {
	private Object[] a;
	private Object[] b;
	private Object[] c;

	@Before
	public void start() throws Exception {
		Host.start();
		a = row("http://a/", "A", 8, "/");
		b = row("http://b/", "B", 8, "/");
		c = row("http://c/", "C", 8, "/");
		Vector v = new Vector();
		v.addElement(a);
		v.addElement(b);
		v.addElement(c);
		TextUtils.bookmarks.setEntries(v);
		// Sync state is static and shared by all tests, so the token and revisions are reset here.
		State.syncToken = "t0";
		State.localRevision = State.serverRevision = 0;
		Host.command(10, Browser.canvas);
	}

	@Test
	public void aBookmarkOpensAsAPageAndBackReturns() throws Exception {
		Host.open("B");
		Host.waitFor(() -> Browser.canvas.page != null && "http://b/".equals(Browser.canvas.page.link.url));
		Document page = Browser.canvas.page;
		// The Response stub returns the requested address itself as the content.
		assertEquals("http://b/", page.getContent());
		Host.waitFor(() -> page.cursorVisible);
		assertEquals("[12]", Host.commands(Browser.canvas).toString());
		Browser.canvas.keyPressed(Canvas.KEY_NUM5);
		Host.waitFor(() -> Browser.canvas.page != page);
		assertEquals("overlay:76?a=5", Browser.canvas.page.getContent());
		Host.command(12, Browser.canvas);
		assertTrue(Browser.canvas.page.closed);
		// Command 12 closes the page, and command 13 is offered again.
		assertTrue(Host.commands(Browser.canvas).contains(13));
	}

	@Test
	public void aPageThatAskedForAFileGetsAnAnswerWhenTheNameMatches() throws Exception {
		// matches compares the pattern with the name after the last slash, ignoring case, where *
		// stands for any run of characters, even none; an empty pattern matches any path, and a
		// pattern with no * must match the whole name.
		assertTrue(MenuFactory.matches("/c/Notes.TXT", "*.txt"));
		assertTrue(MenuFactory.matches("/c/a/b", ""));
		assertTrue(MenuFactory.matches("x", "*x*"));
		assertFalse(MenuFactory.matches("/c/txt/notes", "*.txt"));
		assertFalse(MenuFactory.matches("/c/notes.txt", "notes"));
		LoadRequest asking = new LoadRequest(Browser.canvas, "http://p/", "http://base/");
		// The request's title holds the pattern for the wanted file.
		asking.title = "*.jpg";
		asking.pending = true;
		// A name that fails the pattern clears pending.
		new CommandThread(asking, "/c/docs/n.txt").run();
		assertFalse(asking.pending);
		asking.title = "N*";
		new CommandThread(asking, "/c/docs/n.txt").run();
		// A match answers with overlay:60 and the file name, on the request's base URL.
		Host.waitFor(() -> Browser.canvas.page != null && "overlay:60?s=1&u=n.txt".equals(Browser.canvas.page.getContent()));
		assertEquals("http://base/", Browser.canvas.page.link.baseUrl);
		new CommandThread(asking).run();
		Host.waitFor(() -> "overlay:60?s=0".equals(Browser.canvas.page.getContent()));
	}

	@Test
	public void theJobWorkerRunsOnlyTheLatestPostedJob() throws Exception {
		BackgroundJob[] jobs = new BackgroundJob[3];
		for (int i = 0; i < 3; i++) {
			jobs[i] = new BackgroundJob(new LoadRequest(Browser.canvas, "http://job" + i + "/", null));
		}
		// Jobs 1 and 2 are posted while the test holds the canvas monitor, after job 0 already has
		// its page.
		synchronized (Browser.canvas) {
			TaskRunner.runJob(jobs[0]);
			Host.waitFor(() -> jobs[0].page != null);
			TaskRunner.runJob(jobs[1]);
			TaskRunner.runJob(jobs[2]);
		}
		Host.waitFor(() -> Browser.canvas.page == jobs[2].page);
		assertNull(jobs[1].page);
	}

	private static DataOutputStream reply;
	private static ByteArrayOutputStream bytes;

	/**
	 * Starts a reply with the expected token, the new token t1, the revision, the command and
	 * flags, the account name and info when flag 8 is set, and the item count; later writes go to
	 * the same static stream.
	 */
	private static DataOutputStream reply(String token, int revision, int command, int flags, int count) throws Exception {
		bytes = new ByteArrayOutputStream();
		reply = new DataOutputStream(bytes);
		reply.writeUTF(token);
		reply.writeUTF("t1");
		reply.writeInt(revision);
		reply.writeByte(command);
		reply.writeByte(flags);
		if ((flags & 8) != 0) {
			reply.writeUTF("me");
			reply.writeUTF("info");
		}
		reply.writeShort(count);
		return reply;
	}

	/**
	 * One bookmark item: a 0, the action, the field bits, the row's id from index 7, the previous
	 * row's id when given, and the address and name when field bit 4 is set.
	 */
	private static void bookmark(int action, int fields, Object[] row, byte[] previous) throws Exception {
		reply.writeByte(0);
		reply.writeByte(action);
		reply.writeByte(fields);
		reply.write((byte[]) row[7]);
		if (previous != null) {
			reply.write(previous);
		}
		if ((fields & 4) != 0) {
			reply.writeUTF((String) row[0]);
			reply.writeUTF((String) row[1]);
		}
	}

	private static void apply() {
		// apply runs the task directly on the test thread, so the results can be read right after
		// it returns.
		TaskRunner task = new TaskRunner(30);
		task.input = new ByteArrayInputStream(bytes.toByteArray());
		task.run();
	}

	private static String names(Vector rows) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			s.append(((Object[]) rows.elementAt(i))[1]);
		}
		return s.toString();
	}

	@Test
	public void aSyncReplyAddsMovesAndRemovesBookmarksAndSetsASpeedDial() throws Exception {
		Object[] d = row("http://d/", "D", 8, "/");
		reply("t0", 0, 0, 8 | 3, 4);
		bookmark(65, 2 | 4 | 8, d, (byte[]) a[7]);
		bookmark(82, 0, b, null);
		// The result CAD shows D added after A, B removed and C moved to the front.
		bookmark(77, 2 | 4 | 8, c, new byte[16]);
		// A speed-dial item for slot 2, which ends up at element 1 of the stored speed dials.
		reply.writeByte(2);
		reply.writeByte(65);
		reply.writeByte(4 | 8);
		reply.writeUTF("http://dial/");
		reply.writeUTF("Dial");
		apply();
		assertEquals("CAD", names(TextUtils.bookmarks.getEntries()));
		assertEquals("CAD", names(TextUtils.readRows("bookmarks")));
		assertEquals("Dial", ((Object[]) TextUtils.readRows("speeddials").elementAt(1))[1]);
		assertEquals("t1", State.syncToken);
		assertTrue(State.loggedIn);
		assertEquals("me", State.accountName);
		assertEquals("info", State.accountInfo);
		assertEquals(3, State.accountMode);
		// The stored state record starts with the new token.
		assertEquals("t1", TextUtils.readRecord("state").readUTF());
		assertFalse(State.syncing);
	}

	@Test
	public void aReplyWithAnotherTokenOrAnOldRevisionChangesNothing() throws Exception {
		// A reply for another token is ignored, and syncOutdated stays false.
		reply("other", 0, 68, 2, 0);
		apply();
		assertEquals("ABC", names(TextUtils.bookmarks.getEntries()));
		assertEquals("t0", State.syncToken);
		assertFalse(State.syncOutdated);

		State.localRevision = 5;
		State.serverRevision = 3;
		// With local revision 5 and server revision 3, a reply at revision 4 changes nothing but
		// sets syncOutdated and a timeout task.
		reply("t0", 4, 68, 2, 0);
		apply();
		assertEquals("ABC", names(TextUtils.bookmarks.getEntries()));
		assertEquals("t0", State.syncToken);
		assertTrue(State.syncOutdated);
		TaskRunner timeout = State.syncTimeout;
		assertNotNull(timeout);
		timeout.deadline = 0;
		// Run with a deadline of 0, the timeout task clears syncTimeout and shows an alert.
		timeout.run();
		assertNull(State.syncTimeout);
		assertEquals("49", Host.shown(Alert.class).getString());
		TextUtils.showDisplay(Browser.canvas);
	}

	@Test
	public void aSpeedDialSlotOfTenEndsTheReplyWithNothingStored() throws Exception {
		reply("t0", 0, 68, 3, 2);
		bookmark(65, 4 | 8, row("http://n/", "N", 8, "/"), null);
		// Slot 10 drops the whole reply: bookmark N is not stored either, and the token stays t0.
		reply.writeByte(10);
		reply.writeByte(65);
		reply.writeByte(0);
		apply();
		assertEquals("ABC", names(TextUtils.bookmarks.getEntries()));
		assertEquals("t0", State.syncToken);
		assertFalse(State.syncing);
	}

	@Test
	public void logoutEndsTheAccount() throws Exception {
		State.loggedIn = true;
		State.accountName = "me";
		Document.syncEnabled = true;
		// Logout takes effect even though the reply's token differs from the stored one.
		reply("x", 0, 69, 0, 0);
		apply();
		assertFalse(State.loggedIn);
		assertEquals("", State.accountName);
		assertFalse(Document.syncEnabled);
		assertFalse(State.syncing);
	}
}
