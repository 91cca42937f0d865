package unnamed;

import multime.MultiME;

/** One page to load: its address, the address it was reached from and the screen that asked. */
public final class LoadRequest {

	public BrowserCanvas session;
	public String url;
	public String baseUrl;
	public String title;
	public boolean pending;

	static {
		MultiME.classLoaded("n");
	}

	/**
	 * Only the session and the two addresses are set here; title stays null and pending false
	 * until assigned.
	 */
	public LoadRequest(BrowserCanvas session, String url, String baseUrl) {
		this.session = session;
		this.url = url;
		this.baseUrl = baseUrl;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("n");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
