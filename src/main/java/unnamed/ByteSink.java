package unnamed;

import multime.MultiME;

/** The buffers a DeflateEncoder reads its input from and writes its output to. */
public final class ByteSink {

	public byte[] inputBuffer;
	/**
	 * nextIn and availableIn give where reading goes on and how much is left; nextOut and
	 * availableOut give the same for free room in outputBuffer.
	 */
	public int nextIn;
	public int availableIn;
	public byte[] outputBuffer;
	public int nextOut;
	public int availableOut;

	static {
		MultiME.classLoaded("a");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("a");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
