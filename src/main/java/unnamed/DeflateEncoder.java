/*
 * Runs zlib-format compression one step at a time over a DeflateState built in the constructor and
 * bound to a ByteSink. Each deflate call checks the flush value and the stream buffers, writes the
 * two-byte header on the first call and drains pending output. It then runs the stored, fast or
 * slow block routine chosen by compressMode. Negative results report errors; with flush 4 it
 * writes the checksum trailer and returns 1 once all output is out. A call that fills the output
 * sets lastFlush to -1, so the next call is not refused as a repeated flush.
 */
package unnamed;

import multime.MultiME;

public final class DeflateEncoder {
	
	public int state = 0;
	public DeflateState dstate;
	public byte[] uncomprBuf = new byte[512];
	public ByteSink sink;
	public TreeTable tables = new TreeTable();

	// 执行一步压缩，返回状态码
	public int deflate(int flush){
		DeflateState ds = dstate;
		// Flush must be 0 to 4; any other value returns -2 without recording an error.
		if (flush <= 4 && flush >= 0) {
			// Needs an output buffer, input data or no input pending, and a stream not yet
			// finished unless flush is 4; otherwise an error is recorded and -2 returned.
			if (ds.stream.outputBuffer != null && (ds.stream.inputBuffer != null || ds.stream.availableIn == 0) && (ds.status != 666 || flush == 4)) {
				if (0 == ds.stream.availableOut) {
					DeflateError.record();
					return -5;
				}
				int previousFlush = ds.lastFlush;
				ds.lastFlush = flush;
				// 写入zlib头
				if (ds.status == 42) {
					// Example: windowBits 15 gives (8 + (7 << 4)) << 8 = 30720.
					int header = 8 + (ds.windowBits - 8 << 4) << 8;
					int levelFlags;
					// Level 6 gives 5 >> 1 = 2; level 0 wraps to 255 >> 1 and is capped at 3.
					if ((levelFlags = (ds.level - 1 & 0xff) >> 1) > 3) {
						levelFlags = 3;
					}
					int flagged = header | levelFlags << 6;
					if (ds.strStart != 0) {
						flagged |= 0x20;
					}
					// Rounds the header up to a multiple of 31: 30720 | (2 << 6) = 30848,
					// remainder 3, plus 28 gives 30876 (0x789C).
					int checked = flagged + (31 - flagged % 31);
					ds.status = 113;
					ds.putShortMsb(checked);
					if (ds.strStart != 0) {
						ds.putShortMsb((int) (ds.checksum >>> 16));
						ds.putShortMsb((int) (ds.checksum & 0xffffL));
					}
					ds.checksum = Checksum.compute(0L, null, 0, 0);
				}
				if (ds.pending != 0) {
					ds.flushPending();
					if (ds.stream.availableOut == 0) {
						ds.lastFlush = -1;
						return 0;
					}
				} else if (0 == ds.stream.availableIn && flush <= previousFlush && 4 != flush) {
					DeflateError.record();
					return -5;
				}
				if (666 == ds.status && 0 != ds.stream.availableIn) {
					DeflateError.record();
					return -5;
				}
				// Block work runs when there is input or lookahead, or when a flush is asked of an
				// unfinished stream.
				if (0 != ds.stream.availableIn || ds.lookahead != 0 || flush != 0 && 666 != ds.status) {
					int blockState = -1;
					switch (ds.compressMode) {
						case 0:
							{
								// 存储模式
								int maxBlockSize = 65535;
								// Stored blocks are capped at 65535 bytes or the pending buffer
								// size minus 5, whichever is smaller.
								if (65535 > ds.pendingBufferSize - 5) {
									maxBlockSize = ds.pendingBufferSize - 5;
								}
								int result;
								while (true) {
									if (ds.lookahead <= 1) {
										ds.fillWindow();
										if (ds.lookahead == 0 && flush == 0) {
											result = 0;
											break;
										}
										if (ds.lookahead == 0) {
											ds.flushBlock(4 == flush);
											// Full output gives 2 when finishing, else 0; with
											// room left it gives 3 when finishing, else 1.
											result = ds.stream.availableOut == 0 ? 4 == flush ? 2 : 0 : 4 == flush ? 3 : 1;
											break;
										}
									}
									ds.strStart += ds.lookahead;
									ds.lookahead = 0;
									int maxStart = ds.blockStart + maxBlockSize;
									// A full block is emitted; lookahead keeps the bytes past
									// maxStart so they go into the next block.
									if (ds.strStart == 0 || ds.strStart >= maxStart) {
										ds.lookahead = ds.strStart - maxStart;
										ds.strStart = maxStart;
										ds.flushBlock(false);
										if (ds.stream.availableOut == 0) {
											result = 0;
											break;
										}
									}
									if (ds.strStart - ds.blockStart < ds.windowSize - DeflateState.MIN_LOOKAHEAD) {
										continue;
									}
									ds.flushBlock(false);
									if (ds.stream.availableOut == 0) {
										result = 0;
										break;
									}
								}
								blockState = result;
								break;
							}
						case 1:
							{
								// 快速模式
								int hashHead = 0;
								int result;
								while (true) {
									if (ds.lookahead < DeflateState.MIN_LOOKAHEAD) {
										ds.fillWindow();
										if (ds.lookahead < DeflateState.MIN_LOOKAHEAD && flush == 0) {
											result = 0;
											break;
										}
										if (ds.lookahead == 0) {
											ds.flushBlock(4 == flush);
											result = 0 == ds.stream.availableOut ? 4 == flush ? 2 : 0 : 4 == flush ? 3 : 1;
											break;
										}
									}
									if (ds.lookahead >= DeflateState.MIN_MATCH) {
										// Rolls the hash over the next byte, links strStart into
										// its chain through prev and makes it the chain head.
										ds.hash = (ds.hash << ds.hashShift ^ ds.window[ds.strStart + 2] & 0xff) & ds.hashMask;
										hashHead = ds.head[ds.hash] & 0xffff;
										ds.prev[ds.strStart & ds.windowMask] = ds.head[ds.hash];
										ds.head[ds.hash] = (short) ds.strStart;
									}
									// A match is sought only when the chain head lies within
									// windowSize - MIN_LOOKAHEAD bytes behind.
									if (hashHead != 0 && (ds.strStart - hashHead & 0xffff) <= ds.windowSize - DeflateState.MIN_LOOKAHEAD) {
										ds.matchLength = ds.longestMatch(hashHead);
									}
									boolean mustFlush;
									if (ds.matchLength >= DeflateState.MIN_MATCH) {
										// tally gets the distance and length - MIN_MATCH; a true
										// result means the block must be flushed.
										mustFlush = ds.tally(ds.strStart - ds.matchStart, ds.matchLength - DeflateState.MIN_MATCH);
										ds.lookahead -= ds.matchLength;
										// Short matches have each covered string inserted into the
										// hash chains; longer ones are skipped and the hash is
										// rebuilt from the two bytes at the new position.
										if (ds.matchLength <= ds.maxLazyMatch && ds.lookahead >= DeflateState.MIN_MATCH) {
											ds.matchLength--;
											do {
												ds.strStart++;
												ds.hash = (ds.hash << ds.hashShift ^ ds.window[ds.strStart + 2] & 0xff) & ds.hashMask;
												hashHead = ds.head[ds.hash] & 0xffff;
												ds.prev[ds.strStart & ds.windowMask] = ds.head[ds.hash];
												ds.head[ds.hash] = (short) ds.strStart;
											} while (--ds.matchLength != 0);
											ds.strStart++;
										} else {
											ds.strStart += ds.matchLength;
											ds.matchLength = 0;
											ds.hash = ds.window[ds.strStart] & 0xff;
											ds.hash = (ds.hash << ds.hashShift ^ ds.window[ds.strStart + 1] & 0xff) & ds.hashMask;
										}
									} else {
										// Without a usable match a single literal byte is tallied.
										mustFlush = ds.tally(0, ds.window[ds.strStart] & 0xff);
										ds.lookahead--;
										ds.strStart++;
									}
									if (!mustFlush) {
										continue;
									}
									ds.flushBlock(false);
									if (0 == ds.stream.availableOut) {
										result = 0;
										break;
									}
								}
								blockState = result;
								break;
							}
						case 2:
							blockState = ds.deflateSlow(flush);
							break;
						default:
							break;
					}
					if (2 == blockState || 3 == blockState) {
						ds.status = 666;
					}
					if (blockState == 0 || 2 == blockState) {
						if (ds.stream.availableOut == 0) {
							ds.lastFlush = -1;
						}
						return 0;
					}
					if (1 == blockState) {
						// Flush 1 sends an empty fixed-code block, and a second one when 1 +
						// lastEobLength + 10 - bitCount falls below 9.
						if (1 == flush) {
							ds.sendBits(2, 3);
							ds.sendCode(256, ds.staticTrees.literalCodes);
							ds.flushBits();
							if (1 + ds.lastEobLength + 10 - ds.bitCount < 9) {
								ds.sendBits(2, 3);
								ds.sendCode(256, ds.staticTrees.literalCodes);
								ds.flushBits();
							}
							ds.lastEobLength = 7;
						} else {
							// Other flushes emit an empty stored block; flush 3 also clears the
							// hash heads so later matches cannot reach earlier data.
							ds.storedBlock(0, 0, false);
							if (flush == 3) {
								for (int i = 0; i < ds.hashSize; i++) {
									ds.head[i] = 0;
								}
							}
						}
						ds.flushPending();
						if (0 == ds.stream.availableOut) {
							ds.lastFlush = -1;
							return 0;
						}
					}
				}
				if (4 != flush) {
					return 0;
				}
				// 写入校验和
				if (ds.noHeader == 0) {
					ds.putShortMsb((int) (ds.checksum >>> 16));
					ds.putShortMsb((int) (ds.checksum & 0xffffL));
					ds.flushPending();
					// Setting noHeader to -1 keeps the trailer from being written twice.
					ds.noHeader = -1;
					if (ds.pending != 0) {
						return 0;
					}
				}
				return 1;
			}
			DeflateError.record();
			return -2;
		}
		return -2;
	}

	public DeflateEncoder(ByteSink sink){
	    this.sink = sink;
	    // The state shares this encoder's TreeTable and writes to the same sink.
	    dstate = new DeflateState(tables);
	    dstate.stream = sink;
	    dstate.init();
	}
	static {MultiME.classLoaded("z");}
	
	public static void staticClinitSuperClone() {MultiME.classLoaded("z");}
	public static void staticSuperCleaningRoutine(){
	}
}
