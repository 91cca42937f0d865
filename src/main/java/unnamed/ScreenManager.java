package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import multime.MultiME;

/** The program's commands, each labelled by its number, and the way back from each screen. */
public final class ScreenManager {

	public static final int SET_COMMAND = 30;
	public static Command[] commands;
	private static Hashtable previous;

	static {
		MultiME.classLoaded("p");
		init();
	}

	private static void init() {
		// 33 commands, indexed 0 to 32, so SET_COMMAND (30) is a valid index.
		commands = new Command[33];
		for (int i = 0; i < commands.length; i++) {
			// Command 12 is Back, 24 Exit and 18 OK, and all others are Screen commands. Each
			// command's priority equals its index.
			int type = i == 12 ? Command.BACK : i == 24 ? Command.EXIT : i == 18 ? Command.OK : Command.SCREEN;
			commands[i] = new Command(TextUtils.getString(i), type, i);
		}
		previous = new Hashtable();
	}

	/** Remembers the screen shown before d: Back (command 12) on d returns there. */
	public static void registerScreen(Displayable d) {
		previous.put(d, Browser.display.getCurrent());
	}

	/** Shows the screen that was shown before d. */
	public static void back(Displayable d) {
		// The entry is removed, so one registerScreen allows one back(). For an unregistered d,
		// null is passed on.
		TextUtils.showDisplay((Displayable) previous.remove(d));
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("p");
		init();
	}

	public static void staticSuperCleaningRoutine() {
		commands = null;
		previous = null;
	}
}
