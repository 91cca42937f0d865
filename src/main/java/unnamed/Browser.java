/*
 * Sets the program up on the first startApp call: the display, file systems, bookmark list and
 * speed dials, then the rows and sync state read back from stored records, then the canvas and
 * manager, and finally task 0 runs. destroyApp and exit both save everything through
 * Document.saveState(true). The stopping flag makes exit end the MIDlet only once, and
 * staticSuperCleaningRoutine clears the static references and resets that flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import multime.MultiME;

/** The MIDlet: starts the program once and ends it once. */
public final class Browser extends MIDlet {

	public static Browser midlet;
	public static Display display;
	public static BrowserCanvas canvas;
	public static BrowserPage manager;
	public static boolean stopping;

	static {
		MultiME.classLoaded("i");
	}

	protected void startApp() {
		// The platform may call startApp again after pauseApp, so a set midlet means setup has
		// already run.
		if (midlet != null) {
			return;
		}
		midlet = this;
		display = Display.getDisplay(this);
		TextUtils.startTime = System.currentTimeMillis();
		TextUtils.fileSystems = new FileSystem[] { new JsrFileAccess(), new SiemensFileAccess(), new MotorolaFileAccess() };
		TextUtils.bookmarks = new FileBrowser(0, 10);
		// An empty list is set first so that bookmarks still has entries if reading the stored
		// rows throws before the next setEntries call.
		TextUtils.bookmarks.setEntries(new Vector());
		TextUtils.speedDials = new Vector(9);
		try {
			TextUtils.bookmarks.setEntries(TextUtils.readRows("bookmarks"));
			TextUtils.speedDials = TextUtils.readRows("speeddials");
			// A null stream leaves State's fields as they were.
			DataInputStream in = TextUtils.readRecord("state");
			if (in != null) {
				// Fields are read in the order Document.saveState writes them. Changing the order
				// in one place breaks the other.
				State.syncToken = in.readUTF();
				State.localRevision = in.readInt();
				State.serverRevision = in.readInt();
				State.accountName = in.readUTF();
				State.accountInfo = in.readUTF();
				State.accountMode = in.readInt();
				State.loggedIn = in.readBoolean();
			}
		} catch (Exception e) {
			// Any failure while loading reports error 55, and startup goes on with whatever was
			// read before the failure.
			State.reportError(55);
		}
		if (TextUtils.speedDials.isEmpty()) {
			TextUtils.fillSpeedDials();
		}
		canvas = new BrowserCanvas();
		canvas.utilsContainer = new TextUtils();
		manager = new BrowserPage();
		// run() is called directly on this thread; no new thread is started.
		new TaskRunner(0).run();
	}

	protected void pauseApp() {
	}

	/** MicroEmulator ends the MIDlet here on File, Close MIDlet: it saves what Exit saves. */
	protected void destroyApp(boolean unconditional) {
		Document.saveState(true);
	}

	/** Saves everything and ends the MIDlet, once. */
	public static synchronized void exit() {
		// With the method synchronized, a second call finds stopping set and returns without
		// saving again.
		if (stopping) {
			return;
		}
		Document.saveState(true);
		stopping = true;
		midlet.notifyDestroyed();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("i");
	}

	public static void staticSuperCleaningRoutine() {
		midlet = null;
		display = null;
		canvas = null;
		manager = null;
		stopping = false;
	}
}
