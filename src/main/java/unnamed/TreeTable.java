/*
 * Builds, for each instance, the fixed deflate codes and the lookups from match lengths and
 * distances to their codes. The constructor fills every array once, and distanceCode reads the
 * distance table. Codes are stored bit-reversed because deflate sends a Huffman code starting from
 * its top bit while packing bits from the bottom of each byte.
 */
package unnamed;

import multime.MultiME;

/** The fixed Huffman codes of RFC 1951 and the length and distance code tables. */
public final class TreeTable {

	public static final int[] EXTRA_LENGTH_BITS = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	public static final int[] EXTRA_DISTANCE_BITS = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };

	/** Code and bit length of each literal/length symbol, bit-reversed for sending. */
	public short[] literalCodes = new short[288 * 2];
	public short[] distanceCodes = new short[30 * 2];
	public byte[] lengthCode = new byte[256];
	public int[] baseLength = new int[29];
	public byte[] distanceCode = new byte[512];
	public int[] baseDistance = new int[30];

	static {
		MultiME.classLoaded("q");
	}

	public TreeTable() {
		for (int n = 0; n < 288; n++) {
			int bits = n < 144 ? 8 : n < 256 ? 9 : n < 280 ? 7 : 8;
			// Example: symbol 65 gets 8 bits and code 0x30 + 65 = 0x71, stored reversed.
			int code = n < 144 ? 0x30 + n : n < 256 ? 0x190 + n - 144 : n < 280 ? n - 256 : 0xC0 + n - 280;
			literalCodes[n * 2] = (short) reverse(code, bits);
			literalCodes[n * 2 + 1] = (short) bits;
		}
		for (int n = 0; n < 30; n++) {
			distanceCodes[n * 2] = (short) reverse(n, 5);
			distanceCodes[n * 2 + 1] = 5;
		}
		// lengthCode is indexed by the match length less 3; the spans of codes 0..27 add up to 256
		// entries, with code 27 covering 224..255.
		int length = 0;
		for (int code = 0; code < 28; code++) {
			baseLength[code] = length;
			for (int n = 0; n < 1 << EXTRA_LENGTH_BITS[code]; n++) {
				lengthCode[length++] = (byte) code;
			}
		}
		// Index 255 (length 258) has its own code 28, which overwrites code 27's last slot.
		lengthCode[255] = 28;
		baseLength[28] = 255;
		int dist = 0;
		for (int code = 0; code < 30; code++) {
			baseDistance[code] = dist;
			for (int n = 0; n < 1 << EXTRA_DISTANCE_BITS[code]; n++, dist++) {
				// Distances below 256 index the table directly; from code 16 on, each code spans a
				// multiple of 128, so 256 + (dist >> 7) tells the codes apart, and the largest
				// distance, 32767, lands on 511.
				distanceCode[dist < 256 ? dist : 256 + (dist >> 7)] = (byte) code;
			}
		}
	}

	/** The distance code of a distance less one. */
	public int distanceCode(int dist) {
		// Example: 300 is at least 256, so the index is 256 + 2 = 258, which holds code 16 (base
		// 256, 128 entries).
		return distanceCode[dist < 256 ? dist : 256 + (dist >>> 7)];
	}

	private static int reverse(int code, int bits) {
		int reversed = 0;
		for (int i = 0; i < bits; i++, code >>= 1) {
			reversed = reversed << 1 | code & 1;
		}
		return reversed;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("q");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
