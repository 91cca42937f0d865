package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExitTest {
	private static void startWithStoresInFiles() throws Exception {
		Host.start("--rms", "file");
	}

	@Test
	public void exitSavesAndAStartAgainShowsTheSameBookmarks() throws Exception {
		for (File suite : Host.ROOTS.getParentFile().listFiles((dir, name) -> name.startsWith("suite-"))) {
			for (File store : suite.listFiles()) {
				store.delete();
			}
		}
		startWithStoresInFiles();
		TextUtils.fileBrowser.addEntry(Host.row("http://kept/", "Kept", 8, "/"));
		State.syncToken = "kept-token";
		State.serverRevision = 7;
		Host.command(24, Browser.canvas);
		assertTrue(Browser.stopping);

		// the host starts the program again, as it does after the MIDlet has ended
		Browser.staticSuperCleaningRoutine();
		State.staticSuperCleaningRoutine();
		State.staticClinitSuperClone();
		startWithStoresInFiles();
		assertFalse(Browser.stopping);
		assertEquals("Kept", ((Object[]) TextUtils.fileBrowser.getEntry(0))[1]);
		assertEquals("kept-token", State.syncToken);
		assertEquals(7, State.serverRevision);

		Browser.canvas.load("http://get.example/app.jad", null, null);
		Host.waitFor(() -> Browser.stopping);
	}
}
