/*
 * Holds the program's session values as static fields that other classes read and write, plus a
 * table of 128 marks set through mark. The static block and staticClinitSuperClone give the same
 * start values. staticSuperCleaningRoutine resets every field and nulls the strings and the table,
 * so the clone method has to run before mark is used again.
 */
package unnamed;

import multime.MultiME;

/** The program's session state: sync with the account server, marks, exit. */
public final class State {

	public static TaskRunner syncTimeout;
	public static int localRevision;
	public static int serverRevision;
	public static int accountMode;
	public static boolean syncing;
	public static boolean syncOutdated;
	public static boolean syncDisabled;
	public static boolean loggedIn;
	public static boolean connecting;
	public static boolean exitRequested;
	public static String syncToken;
	public static String accountName;
	public static String accountInfo;

	/**
	 * One flag per mark id, indexed directly by the id.
	 */
	private static boolean[] marks;

	static {
		MultiME.classLoaded("o");
		syncToken = "";
		accountName = "";
		marks = new boolean[128];
	}

	/** Sets or clears mark id; returns the value it had. */
	public static boolean mark(int id, boolean on) {
		// id must be 0..127, or the array access throws.
		boolean old = marks[id];
		marks[id] = on;
		return old;
	}

	public static void reportError(int id) {
		BrowserCanvas.showError(TextUtils.getString(id));
	}

	/** The page last shown, or null before the first one. */
	public static Document currentDocument() {
		return Browser.canvas.page;
	}

	public static Document findDocument(String url) {
		Document page = currentDocument();
		// Only the current page is checked: any other address gives null, and so does having no
		// page yet.
		return page != null && page.link.url.equals(url) ? page : null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("o");
		syncToken = "";
		accountName = "";
		marks = new boolean[128];
	}

	public static void staticSuperCleaningRoutine() {
		syncTimeout = null;
		localRevision = 0;
		serverRevision = 0;
		accountMode = 0;
		syncing = false;
		syncOutdated = false;
		syncDisabled = false;
		loggedIn = false;
		connecting = false;
		exitRequested = false;
		syncToken = null;
		accountName = null;
		accountInfo = null;
		marks = null;
	}
}
