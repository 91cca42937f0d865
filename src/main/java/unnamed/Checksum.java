package unnamed;

import multime.MultiME;

/** Adler-32, the checksum of zlib streams. */
public final class Checksum {

	static {
		MultiME.classLoaded("c");
	}

	/** Adds b[off..off+len) to the running checksum adler; 1 for a null buffer. */
	public static long compute(long adler, byte[] b, int off, int len) {
		if (b == null) {
			return 1L;
		}
		// The low half is the byte sum s1 and the high half is s2, so a start value of 1 means s1
		// 1 and s2 0.
		long s1 = adler & 0xffff;
		long s2 = adler >>> 16 & 0xffff;
		for (int i = off; i < off + len; i++) {
			// E.g. one byte 97 from 1 gives s1 98, s2 98, result 0x00620062.
			s1 = (s1 + (b[i] & 0xff)) % 65521;
			s2 = (s2 + s1) % 65521;
		}
		return s2 << 16 | s1;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("c");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
