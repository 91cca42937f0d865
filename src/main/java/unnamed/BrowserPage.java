package unnamed;

import java.util.Vector;

import multime.MultiME;

/** The phone's files on the canvas, and the owner of bookmark import and export. */
public final class BrowserPage {

	public FileBrowser view;
	public String importPath;

	static {
		MultiME.classLoaded("k");
	}

	public BrowserPage() {
		view = new FileBrowser(1, 17);
		view.setEntries(new Vector());
	}

	/** The folder shown, as file URLs name it after "file:///", e.g. "c/". */
	public String getBasePath() {
		// currentPath starts with "/", e.g. "/c/" gives "c/".
		return view.currentPath.substring(1);
	}

	public void onSuccess() {
		BrowserCanvas.showStatus(TextUtils.getString(27), TextUtils.getString(71));
	}

	public void onFailure() {
		BrowserCanvas.showStatus(TextUtils.getString(27), TextUtils.getString(55));
	}

	/** The canvas takes container c and shows the files. */
	public void dispatch(TextUtils c) {
		// From now on, busy state and selection come from c.
		Browser.canvas.utilsContainer = c;
		Browser.canvas.showList(view);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("k");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
