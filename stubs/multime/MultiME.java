// Stand-in for the multitasking host that loads this program on the phone; it is not part of
// this project. The program only tells it which classes load and lets it see commands first.
package multime;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MultiME {
	public static void classLoaded(String name) {
	}

	/** The host takes no command for itself: the program handles every one. */
	public static boolean previewCommandAction(Object listener, Command command, Displayable displayable) {
		return false;
	}
}
