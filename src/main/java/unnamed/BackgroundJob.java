package unnamed;

import multime.MultiME;

/** A page load, run by the job worker of TaskRunner.runJob. */
public final class BackgroundJob {

	static Document attached;

	public LoadRequest request;
	public Document page;

	static {
		MultiME.classLoaded("b");
	}

	public BackgroundJob(LoadRequest request) {
		this.request = request;
	}

	/** Names the page that the server's next answer goes to. */
	public static void attach(Document page) {
		attached = page;
	}

	public void execute(boolean flag) {
		page = new Document(request);
		// Attach right before open: Document.open hands its answer to the attached page and clears
		// it, so a page attached earlier would get no answer.
		attach(page);
		Object[] ask = new Object[61];
		// Document.open reads the address from slot 53 only.
		ask[53] = request.url;
		try {
			Document.open(ask, new int[61]);
		} catch (Exception e) {
			BrowserCanvas.showError(String.valueOf(e));
			return;
		}
		Browser.canvas.show(page);
		TaskRunner.requestRepaint();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("b");
	}

	public static void staticSuperCleaningRoutine() {
		attached = null;
	}
}
