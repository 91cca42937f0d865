/*
 * Keeps a static error total that record raises and staticSuperCleaningRoutine sets back to zero.
 */
package unnamed;

import multime.MultiME;

/** Counts the errors that DeflateEncoder.deflate returns. */
public final class DeflateError {

	public static int count;

	static {
		MultiME.classLoaded("e");
	}

	public static void record() {
		count++;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("e");
	}

	public static void staticSuperCleaningRoutine() {
		count = 0;
	}
}
