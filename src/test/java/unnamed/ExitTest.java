/*
 * Checks that bookmarks and sync values survive the program ending, with record stores kept in
 * files. The program is ended two ways, by its exit command and by the host, and started again
 * after each.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	private static void startWithStoresInFiles() throws Exception {
		Host.start("--rms", "file");
	}

	/** The host starts the program again, as it does after the MIDlet has ended. */
	private static void restart() throws Exception {
		// Only the Browser and State statics are cleared before the host starts again, and State's
		// are set back to their start values right away.
		Browser.staticSuperCleaningRoutine();
		State.staticSuperCleaningRoutine();
		State.staticClinitSuperClone();
		startWithStoresInFiles();
	}

	@Test
	public void exitSavesAndAStartAgainShowsTheSameBookmarks() throws Exception {
		// Deleting the store files from earlier runs makes the first start begin with no
		// bookmarks.
		for (File suite : Host.ROOTS.getParentFile().listFiles((dir, name) -> name.startsWith("suite-"))) {
			for (File store : suite.listFiles()) {
				store.delete();
			}
		}
		startWithStoresInFiles();
		TextUtils.bookmarks.addEntry(Host.row("http://kept/", "Kept", 8, "/"));
		State.syncToken = "kept-token";
		State.serverRevision = 7;
		// Command 24 is the one created with type EXIT.
		Browser.canvas.commandAction(ScreenManager.commands[24], Browser.canvas);
		Host.waitFor(() -> Browser.stopping);

		restart();
		assertFalse(Browser.stopping);
		assertEquals("Kept", ((Object[]) TextUtils.bookmarks.getEntry(0))[1]);
		assertEquals("kept-token", State.syncToken);
		assertEquals(7, State.serverRevision);

		// the host ends the MIDlet, as on File, Close MIDlet: it saves too
		TextUtils.bookmarks.addEntry(Host.row("http://closed/", "Closed", 8, "/"));
		MIDletBridge.getMIDletAccess(Browser.midlet).destroyApp(true);
		restart();
		assertEquals("Closed", ((Object[]) TextUtils.bookmarks.getEntry(1))[1]);

		// Loading a .jad address also brings the program to a stop.
		Browser.canvas.load("http://get.example/app.jad", null, null);
		Host.waitFor(() -> Browser.stopping);
	}
}
