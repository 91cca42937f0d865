package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * A page: what the server answered for one LoadRequest. Laying a page out for the screen is not
 * part of this program (the server sends pages ready to show); layout() only records that the
 * page was laid out again. The static part holds the helpers of bookmark rows and sync.
 */
public final class Document {

	public static boolean syncEnabled;
	public static boolean noWorker;
	public static boolean alwaysExit;

	public LoadRequest link;
	public boolean reloadRequested;
	public boolean closed;
	public long blinkStart;
	public boolean cursorVisible;
	String content;
	private boolean dirty;

	static {
		MultiME.classLoaded("d");
	}

	public Document(LoadRequest link) {
		this.link = link;
		blinkStart = System.currentTimeMillis();
	}

	/** What the server answered, or null before the answer. */
	public String getContent() {
		return content;
	}

	public void reload() {
		TaskRunner.runJob(new BackgroundJob(link));
	}

	/** Whether the page changed since it was last laid out. */
	public boolean update(boolean force) {
		// force counts any page as changed.
		return force || dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void layout() {
		dirty = false;
	}

	/** Index of the row whose id (or, with before, whose previous id) is id; else -1. */
	public static int findEntry(Vector v, byte[] id, boolean before) {
		for (int i = 0; i < v.size(); i++) {
			// Slot 7 is the row's id and slot 8 the previous row's id; rows with none there never
			// match.
			byte[] other = (byte[]) ((Object[]) v.elementAt(i))[before ? 8 : 7];
			if (other != null && other.length == id.length) {
				int k = 0;
				while (k < id.length && other[k] == id[k]) {
					k++;
				}
				if (k == id.length) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int intAt(Object[] entry, int i) {
		return ((Integer) entry[i]).intValue();
	}

	public static Object[] copyEntry(Object[] entry) {
		Object[] copy = new Object[entry.length];
		System.arraycopy(entry, 0, copy, 0, entry.length);
		return copy;
	}

	/** Gives each row an id and links it to the row before it (16 zero bytes for the first). */
	public static void indexEntries(Vector v) {
		byte[] previous = new byte[16];
		for (int i = 0; i < v.size(); i++) {
			Object[] entry = (Object[]) v.elementAt(i);
			// An id of any length other than 16 is replaced.
			if (entry[7] == null || ((byte[]) entry[7]).length != 16) {
				entry[7] = TextUtils.newEntry(true)[7];
			}
			// The row links to the previous row's id array itself, not to a copy.
			entry[8] = previous;
			previous = (byte[]) entry[7];
		}
	}

	/** 65 for the account server's own addresses, else 0. */
	public static int typeOf(String url) {
		return url != null && url.startsWith("myopera:") ? 65 : 0;
	}

	/** Stores the sync state, and with all the bookmarks and speed dials too. */
	public static void saveState(boolean all) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// These fields must keep the order startApp reads them in. Only accountInfo may be
			// null; writeUTF throws on null, and then this state is not stored.
			out.writeUTF(State.syncToken);
			out.writeInt(State.localRevision);
			out.writeInt(State.serverRevision);
			out.writeUTF(State.accountName);
			out.writeUTF(State.accountInfo == null ? "" : State.accountInfo);
			out.writeInt(State.accountMode);
			out.writeBoolean(State.loggedIn);
			TextUtils.writeRecord("state", bytes.toByteArray());
		} catch (Exception e) {
			State.reportError(55);
		}
		// The lists are saved even when storing the state failed.
		if (all) {
			TextUtils.saveList(TextUtils.bookmarks.getEntries(), false);
			TextUtils.saveList(TextUtils.speedDials, false);
		}
	}

	/**
	 * Sends a request (its address in slot 53) to the server; the answer goes to the page that
	 * BackgroundJob.attach named, if any.
	 */
	public static Response open(Object[] request, int[] flags) throws Exception {
		Response answer = new Response((String) request[53]);
		Document page = BackgroundJob.attached;
		// Cleared before reading, so one answer fills at most one page.
		BackgroundJob.attached = null;
		if (page != null) {
			byte[] body = new byte[answer.available()];
			answer.read(body, 0, body.length);
			// UTF-8 gives at most one char per byte, so body.length chars are enough.
			char[] text = new char[body.length];
			page.content = new String(text, 0, TextUtils.decodeUtf8(body, 0, body.length, text));
			// The page counts as changed until layout() runs.
			page.dirty = true;
		}
		return answer;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("d");
	}

	public static void staticSuperCleaningRoutine() {
		syncEnabled = false;
		noWorker = false;
		alwaysExit = false;
	}
}
