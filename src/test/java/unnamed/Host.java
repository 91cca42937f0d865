package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/** Starts the MIDlet once in this JVM, as MicroEmulator does, and waits for what tests expect. */
final class Host {
	/** MicroEmulator's file roots: the surefire run points user.home into target/. */
	static final File ROOTS = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	static synchronized void start() throws Exception {
		if (Browser.canvas == null) {
			Headless.main(new String[] { "--usesystemclassloader", "unnamed.Browser" });
		}
		waitFor(() -> Browser.display != null && Browser.display.getCurrent() == Browser.canvas);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
