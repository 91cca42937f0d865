/*
 * fillWindow copies input from the ByteSink into a double-sized window and folds it into the
 * Adler-32 checksum. deflateSlow finds lazy matches through the hash chains and records literals
 * and matches with tally. flushBlock codes the recorded symbols, or the raw bytes at compressMode
 * 0, into pendingBuf through the bit buffer, and flushPending then copies pendingBuf into the
 * ByteSink's output. level and windowBits must be set before init, and stream must be set before
 * any input or output is moved.
 */
package unnamed;

import multime.MultiME;

/**
 * The state of one zlib stream that DeflateEncoder writes: the sliding window and its hash
 * chains, the pending output and the bit buffer. Level 0 writes stored blocks; other levels
 * write blocks coded with the fixed Huffman codes of RFC 1951.
 */
public final class DeflateState {

	// good, lazy, nice and chain limits of each level, as zlib has them
	private static final int[] CONFIG = { 0, 0, 0, 0, 4, 4, 8, 4, 4, 5, 16, 8, 4, 6, 32, 32, 4, 4, 16, 16, 8, 16, 32, 32,
			8, 16, 128, 128, 8, 32, 128, 256, 32, 128, 258, 1024, 32, 258, 258, 4096 };
	static final int MIN_MATCH = 3;
	private static final int MAX_MATCH = 258;
	/**
	 * 258 + 3 + 1 = 262 bytes are kept ahead so that a match of full length can be checked without
	 * reading past the filled data.
	 */
	static final int MIN_LOOKAHEAD = MAX_MATCH + MIN_MATCH + 1;

	public ByteSink stream;
	public TreeTable staticTrees;
	public int status;
	public int lastFlush;
	public int level = 6;
	public int windowBits = 15;
	public int compressMode;
	public int noHeader;
	/**
	 * The running Adler-32 of all input read so far; init starts it at 1.
	 */
	public long checksum;

	public byte[] pendingBuf;
	public int pendingBufferSize;
	/**
	 * The number of bytes in pendingBuf waiting from pendingOut onwards.
	 */
	public int pending;
	private int pendingOut;

	public byte[] window;
	public int windowSize;
	public int windowMask;
	/**
	 * prev links each position, taken modulo windowSize, to the earlier position with the same
	 * hash, and head holds the newest position for each hash. Both are read with & 0xffff, and 0
	 * means no entry.
	 */
	public short[] prev;
	public short[] head;
	public int hash;
	public int hashSize;
	public int hashMask;
	public int hashShift;

	/**
	 * The window index where the data of the current block begins.
	 */
	public int blockStart;
	public int strStart;
	public int lookahead;
	public int matchLength;
	public int matchStart;
	private int prevLength;
	private int prevMatch;
	private boolean matchAvailable;
	public int maxLazyMatch;
	private int goodMatch;
	private int niceMatch;
	private int maxChainLength;

	/**
	 * Parallel symbol buffers filled by tally: a distance of 0 marks a literal byte, anything else
	 * a match.
	 */
	private short[] distances;
	private byte[] literals;
	private int lastLiteral;
	private int bitBuffer;
	public int bitCount;
	public int lastEobLength;

	static {
		MultiME.classLoaded("f");
	}

	public DeflateState(TreeTable trees) {
		staticTrees = trees;
	}

	/** (Re)starts the stream with the current level. */
	public void init() {
		windowSize = 1 << windowBits;
		windowMask = windowSize - 1;
		// For example, windowBits 15 gives 32768, with a window of 65536 bytes whose upper half
		// fills before sliding.
		window = new byte[windowSize * 2];
		prev = new short[windowSize];
		hashSize = 1 << 15;
		hashMask = hashSize - 1;
		// (15 + 2) / 3 = 5: after three shifts of 5 a byte is past the 15-bit mask, so each hash
		// covers just the last three bytes.
		hashShift = (15 + MIN_MATCH - 1) / MIN_MATCH;
		head = new short[hashSize];
		distances = new short[1 << 14];
		literals = new byte[1 << 14];
		// 4 << 14 = 65536 bytes of pending output.
		pendingBufferSize = 4 << 14;
		pendingBuf = new byte[pendingBufferSize];
		pending = 0;
		pendingOut = 0;
		noHeader = 0;
		status = 42;
		checksum = 1L;
		lastFlush = 0;
		bitBuffer = 0;
		bitCount = 0;
		lastEobLength = 8;
		lastLiteral = 0;
		// 0 for level 0, 1 for levels 1 to 3 and 2 for the rest.
		compressMode = level == 0 ? 0 : level <= 3 ? 1 : 2;
		// Four values per level in CONFIG: good, lazy, nice, chain. For example, level 6 reads
		// indices 24 to 27, which are 8, 16, 128 and 128.
		goodMatch = CONFIG[level * 4];
		maxLazyMatch = CONFIG[level * 4 + 1];
		niceMatch = CONFIG[level * 4 + 2];
		maxChainLength = CONFIG[level * 4 + 3];
		strStart = 0;
		blockStart = 0;
		lookahead = 0;
		// A length of 2 (MIN_MATCH - 1) means no match.
		matchLength = prevLength = MIN_MATCH - 1;
		matchAvailable = false;
		hash = 0;
	}

	public void putShortMsb(int b) {
		pendingBuf[pending++] = (byte) (b >> 8);
		pendingBuf[pending++] = (byte) b;
	}

	/** Copies as much pending output as fits into the stream's output buffer. */
	public void flushPending() {
		int len = Math.min(pending, stream.availableOut);
		// Does nothing when the output is full or nothing is pending.
		if (len == 0) {
			return;
		}
		System.arraycopy(pendingBuf, pendingOut, stream.outputBuffer, stream.nextOut, len);
		stream.nextOut += len;
		stream.availableOut -= len;
		pendingOut += len;
		pending -= len;
		// Once drained, the next writes start again at the front of pendingBuf.
		if (pending == 0) {
			pendingOut = 0;
		}
	}

	/** Reads input into the window, sliding it down by windowSize when its top is reached. */
	public void fillWindow() {
		do {
			// more is the free space above the data already in the window.
			int more = window.length - lookahead - strStart;
			// Slides once strStart reaches 2 × windowSize - 262, which is 65274 for windowBits 15.
			// The upper half moves down, and every stored position drops by windowSize.
			if (strStart >= windowSize + windowSize - MIN_LOOKAHEAD) {
				System.arraycopy(window, windowSize, window, 0, windowSize);
				matchStart -= windowSize;
				strStart -= windowSize;
				blockStart -= windowSize;
				slide(head);
				slide(prev);
				more += windowSize;
			}
			// With no input left, the method returns, possibly after sliding.
			if (stream.availableIn == 0) {
				return;
			}
			int n = Math.min(stream.availableIn, more);
			// The checksum covers each input byte once, as it enters the window.
			checksum = Checksum.compute(checksum, stream.inputBuffer, stream.nextIn, n);
			System.arraycopy(stream.inputBuffer, stream.nextIn, window, strStart + lookahead, n);
			stream.nextIn += n;
			stream.availableIn -= n;
			lookahead += n;
			// The hash is primed with the two bytes at strStart; insertString adds the third.
			if (lookahead >= MIN_MATCH) {
				hash = window[strStart] & 0xff;
				hash = (hash << hashShift ^ window[strStart + 1] & 0xff) & hashMask;
			}
		} while (lookahead < MIN_LOOKAHEAD && stream.availableIn != 0);
	}

	private void slide(short[] chain) {
		for (int i = 0; i < chain.length; i++) {
			int m = chain[i] & 0xffff;
			// Positions below windowSize have left the window and become 0, meaning no entry.
			chain[i] = (short) (m >= windowSize ? m - windowSize : 0);
		}
	}

	/** The length of the longest match at strStart along the hash chain from curMatch. */
	public int longestMatch(int curMatch) {
		int chainLength = maxChainLength;
		int bestLength = prevLength;
		// A match must start after limit, so the chain walk never reaches data that has slid out.
		int limit = strStart > windowSize - MIN_LOOKAHEAD ? strStart - (windowSize - MIN_LOOKAHEAD) : 0;
		int nice = Math.min(niceMatch, lookahead);
		int end = strStart + MAX_MATCH;
		// When the previous match is already good, only a quarter of the chain is walked. For
		// example, 128 becomes 32 at level 6.
		if (prevLength >= goodMatch) {
			chainLength >>= 2;
		}
		do {
			int match = curMatch;
			// Quickly rejects a candidate: a longer match must agree at bestLength and bestLength
			// - 1, so those bytes are checked before the first two.
			if (window[match + bestLength] != window[strStart + bestLength] || window[match + bestLength - 1] != window[strStart + bestLength - 1]
					|| window[match] != window[strStart] || window[match + 1] != window[strStart + 1]) {
				continue;
			}
			int scan = strStart + 2;
			match += 2;
			// Extends the match at most to MAX_MATCH bytes.
			while (scan < end && window[scan] == window[match]) {
				scan++;
				match++;
			}
			int len = scan - strStart;
			if (len > bestLength) {
				matchStart = curMatch;
				bestLength = len;
				if (len >= nice) {
					break;
				}
			}
		} while ((curMatch = prev[curMatch & windowMask] & 0xffff) > limit && --chainLength != 0);
		// Clipped to lookahead, since the bytes beyond it are not yet real input.
		return Math.min(bestLength, lookahead);
	}

	/** Inserts the string at strStart into the hash chains; returns the previous head. */
	private int insertString() {
		// Rolls in the byte at strStart + 2, so the hash covers strStart to strStart + 2.
		hash = (hash << hashShift ^ window[strStart + MIN_MATCH - 1] & 0xff) & hashMask;
		int hashHead = head[hash] & 0xffff;
		// The old head is linked through prev before head moves to strStart.
		prev[strStart & windowMask] = head[hash];
		head[hash] = (short) strStart;
		return hashHead;
	}

	/** The slow path (levels 4-9): a match is taken only if the next position has no longer one. */
	public int deflateSlow(int flush) {
		int hashHead = 0;
		while (true) {
			if (lookahead < MIN_LOOKAHEAD) {
				fillWindow();
				// Without a flush, too little lookahead returns 0 to wait for input; with a flush,
				// the loop goes on with what it has.
				if (lookahead < MIN_LOOKAHEAD && flush == 0) {
					return 0;
				}
				// No bytes remain at all, so the loop ends and the last block is written.
				if (lookahead == 0) {
					break;
				}
			}
			if (lookahead >= MIN_MATCH) {
				hashHead = insertString();
			}
			prevLength = matchLength;
			prevMatch = matchStart;
			matchLength = MIN_MATCH - 1;
			// A search runs only when the chain has a candidate, the previous match is shorter
			// than maxLazyMatch and the candidate is close enough.
			if (hashHead != 0 && prevLength < maxLazyMatch && (strStart - hashHead & 0xffff) <= windowSize - MIN_LOOKAHEAD) {
				matchLength = longestMatch(hashHead);
				// A 3-byte match more than 4096 back counts as no match.
				if (matchLength == MIN_MATCH && strStart - matchStart > 4096) {
					matchLength = MIN_MATCH - 1;
				}
			}
			// The match found at the previous position is at least as long, so it is sent. For
			// example, prevMatch 100, strStart 151 and prevLength 5 give tally(50, 2). The loop
			// then hashes 152 to 154, and strStart ends at 155, just past the bytes 150 to 154
			// that the match covers.
			if (prevLength >= MIN_MATCH && matchLength <= prevLength) {
				// Positions past maxInsert have fewer than three bytes to hash.
				int maxInsert = strStart + lookahead - MIN_MATCH;
				boolean mustFlush = tally(strStart - 1 - prevMatch, prevLength - MIN_MATCH);
				lookahead -= prevLength - 1;
				prevLength -= 2;
				do {
					if (++strStart <= maxInsert) {
						hashHead = insertString();
					}
				} while (--prevLength != 0);
				matchAvailable = false;
				matchLength = MIN_MATCH - 1;
				strStart++;
				if (mustFlush) {
					flushBlock(false);
					if (stream.availableOut == 0) {
						return 0;
					}
				}
			} else if (matchAvailable) {
				// The previous position was not matched, so its byte is sent as a literal.
				if (tally(0, window[strStart - 1] & 0xff)) {
					flushBlock(false);
				}
				strStart++;
				lookahead--;
				if (stream.availableOut == 0) {
					return 0;
				}
			} else {
				// At the first position the decision waits one step, so the next position's match
				// can be compared.
				matchAvailable = true;
				strStart++;
				lookahead--;
			}
		}
		if (matchAvailable) {
			// A literal still held back is sent before the final block.
			tally(0, window[strStart - 1] & 0xff);
			matchAvailable = false;
		}
		flushBlock(flush == 4);
		if (stream.availableOut == 0) {
			// Returns 0 when the output is full, otherwise 1. With flush 4 it returns 2 instead of
			// 0 and 3 instead of 1.
			return flush == 4 ? 2 : 0;
		}
		return flush == 4 ? 3 : 1;
	}

	/** Records a literal (dist 0) or a match; true when the symbol buffer is full. */
	public boolean tally(int dist, int lengthOrLiteral) {
		distances[lastLiteral] = (short) dist;
		literals[lastLiteral] = (byte) lengthOrLiteral;
		lastLiteral++;
		// The buffer counts as full at literals.length - 1, which is 16383 symbols.
		return lastLiteral == literals.length - 1;
	}

	/** Ends the block that began at blockStart and flushes what is pending. */
	public void flushBlock(boolean last) {
		if (compressMode == 0) {
			storedBlock(blockStart, strStart - blockStart, last);
		} else {
			// Bits go out low bit first: the final flag, then block type 01 (fixed Huffman),
			// giving 2 or 3.
			sendBits(2 + (last ? 1 : 0), 3);
			for (int i = 0; i < lastLiteral; i++) {
				int dist = distances[i];
				int lc = literals[i] & 0xff;
				if (dist == 0) {
					sendCode(lc, staticTrees.literalCodes);
					continue;
				}
				// lc is the match length minus 3; 257 moves its code into the length range of the
				// literal/length alphabet, and the extra bits carry the remainder over the base.
				int code = staticTrees.lengthCode[lc];
				sendCode(code + 257, staticTrees.literalCodes);
				sendBits(lc - staticTrees.baseLength[code], TreeTable.EXTRA_LENGTH_BITS[code]);
				// Distance codes are looked up with the distance minus one.
				code = staticTrees.distanceCode(--dist);
				sendCode(code, staticTrees.distanceCodes);
				sendBits(dist - staticTrees.baseDistance[code], TreeTable.EXTRA_DISTANCE_BITS[code]);
			}
			sendCode(256, staticTrees.literalCodes);
			// Slot 2 × 256 + 1 holds the bit length of the end-of-block code.
			lastEobLength = staticTrees.literalCodes[256 * 2 + 1];
			lastLiteral = 0;
			if (last) {
				windup();
			}
		}
		// The next block starts after the data just written.
		blockStart = strStart;
		flushPending();
	}

	/** A stored block of window[offset..offset+length). */
	public void storedBlock(int offset, int length, boolean last) {
		sendBits(last ? 1 : 0, 3);
		// Stored data must begin on a byte boundary, so the partial byte is written out first.
		windup();
		lastEobLength = 8;
		// LEN, then NLEN (its complement), each written low byte first.
		pendingBuf[pending++] = (byte) length;
		pendingBuf[pending++] = (byte) (length >> 8);
		pendingBuf[pending++] = (byte) ~length;
		pendingBuf[pending++] = (byte) (~length >> 8);
		System.arraycopy(window, offset, pendingBuf, pending, length);
		pending += length;
	}

	public void sendBits(int value, int length) {
		// value is masked to length bits and placed above the bitCount bits already held;
		// flushBits then leaves fewer than 8 bits.
		bitBuffer |= (value & (1 << length) - 1) << bitCount;
		bitCount += length;
		flushBits();
	}

	public void sendCode(int code, short[] tree) {
		// tree holds a code and its bit length at 2 × code and 2 × code + 1.
		sendBits(tree[code * 2] & 0xffff, tree[code * 2 + 1]);
	}

	/** Moves the whole bytes of the bit buffer to the pending output. */
	public void flushBits() {
		while (bitCount >= 8) {
			pendingBuf[pending++] = (byte) bitBuffer;
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	private void windup() {
		if (bitCount > 0) {
			// The last partial byte goes out with its unused high bits as zero.
			pendingBuf[pending++] = (byte) bitBuffer;
		}
		bitBuffer = 0;
		bitCount = 0;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("f");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
