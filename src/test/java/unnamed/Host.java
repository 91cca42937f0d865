package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Starts the MIDlet in this JVM, as MicroEmulator does, and drives it as a user would. */
final class Host {
	/** MicroEmulator's file roots: the test run points user.home into target/. */
	static final File ROOTS = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	/**
	 * Tests share one MIDlet in the JVM: a set canvas means an earlier test already started it, so
	 * later calls keep its state.
	 */
	static synchronized void start(String... options) throws Exception {
		if (Browser.canvas == null) {
			String[] args = new String[options.length + 2];
			args[0] = "--usesystemclassloader";
			System.arraycopy(options, 0, args, 1, options.length);
			// The MIDlet class goes last, after the emulator options.
			args[args.length - 1] = "unnamed.Browser";
			Headless.main(args);
			// Start returns only once the MIDlet's canvas is the current screen.
			waitFor(() -> Browser.display != null && Browser.display.getCurrent() == Browser.canvas);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each wait fails the test after 10 s (10000 ms) instead of hanging, checking every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the screen d is shown. */
	static <T extends Displayable> T shown(Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(Browser.display.getCurrent()));
		return type.cast(Browser.display.getCurrent());
	}

	/** Waits until no import, export or folder listing runs. */
	static void settle() throws Exception {
		// The pause lets a thread that was just started show up in the stack traces before they
		// are checked.
		Thread.sleep(100);
		// A thread counts as busy while any of its frames is the run method of BookmarkManager or
		// CommandThread.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> {
			for (StackTraceElement frame : stack) {
				if (frame.getMethodName().equals("run") && (frame.getClassName().equals("unnamed.BookmarkManager") || frame.getClassName().equals("unnamed.CommandThread"))) {
					return true;
				}
			}
			return false;
		}));
	}

	static void command(int id, Displayable d) throws Exception {
		Browser.canvas.commandAction(ScreenManager.commands[id], d);
		drain();
	}

	/** Waits until the display's event thread has run what is queued, and what that queued. */
	static void drain() throws Exception {
		// Two rounds: the first marker runs after what was queued, the second after what that work
		// queued in turn.
		for (int i = 0; i < 2; i++) {
			boolean[] done = new boolean[1];
			Browser.display.callSerially(() -> done[0] = true);
			waitFor(() -> done[0]);
		}
	}

	static void key(int gameAction) {
		Browser.canvas.keyPressed(Browser.canvas.getKeyCode(gameAction));
	}

	/** Selects the visible row of that name and opens it with the fire key. */
	static void open(String name) {
		select(name);
		key(Canvas.FIRE);
	}

	static void select(String name) {
		Vector rows = Browser.canvas.visibleRows();
		for (int i = 0; i < rows.size(); i++) {
			// Column 1 of a visible row holds its name; no match fails the test.
			if (name.equals(((Object[]) rows.elementAt(i))[1])) {
				Browser.canvas.utilsContainer.moveSelection(i, 0);
				return;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	/**
	 * Only these columns are set; the others keep the values TextUtils.newEntry(true) gives.
	 */
	static Object[] row(String address, String name, int type, String path) {
		Object[] row = TextUtils.newEntry(true);
		row[0] = address;
		row[1] = name;
		row[3] = new Integer(type);
		row[9] = path;
		return row;
	}

	/** The numbers of the commands on screen d. */
	static Vector commands(Displayable d) throws Exception {
		// Draining first counts commands that queued work adds or removes.
		drain();
		// Read by reflection with setAccessible, since this Displayable's getCommands is not
		// public.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector ids = new Vector();
		for (Object c : (Vector) getCommands.invoke(d)) {
			// A command that is not in ScreenManager.commands shows as -1.
			ids.addElement(java.util.Arrays.asList(ScreenManager.commands).indexOf(c));
		}
		return ids;
	}
}
