/*
 * Drives DeflateEncoder through a ByteSink, which holds the input and output buffers with their
 * positions. Output is collected 100 bytes at a time into out and checked by inflating it with
 * java.util.zip.Inflater. The encoder helper sets the level before calling init and then offers
 * the whole input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Inflater;

import org.junit.Test;

public class DeflateTest {
	private final ByteSink sink = new ByteSink();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final byte[] buffer = new byte[100];

	private DeflateEncoder encoder(int level, byte[] input) {
		DeflateEncoder encoder = new DeflateEncoder(sink);
		encoder.dstate.level = level;
		encoder.dstate.init();
		sink.inputBuffer = input;
		sink.nextIn = 0;
		sink.availableIn = input.length;
		return encoder;
	}

	/** Calls deflate with fresh output room until it returns other than 0 with room left. */
	private int deflate(DeflateEncoder encoder, int flush) {
		int result;
		do {
			// Each round resets the output position and room, and whatever deflate wrote is
			// appended to out.
			sink.outputBuffer = buffer;
			sink.nextOut = 0;
			sink.availableOut = buffer.length;
			result = encoder.deflate(flush);
			out.write(buffer, 0, sink.nextOut);
		} while (result == 0 && (flush == 4 || sink.availableOut == 0));
		return result;
	}

	private static byte[] inflate(byte[] z, int length) throws Exception {
		// An Inflater built with no arguments expects the zlib header and trailer, so a raw stream
		// would not inflate.
		Inflater inflater = new Inflater();
		inflater.setInput(z);
		// The buffer is one byte longer than expected, so longer output shows up as a length
		// mismatch instead of being cut off.
		byte[] back = new byte[length + 1];
		return Arrays.copyOf(back, inflater.inflate(back));
	}

	@Test
	public void eachLevelGivesAZlibStreamThatInflatesBack() throws Exception {
		StringBuffer text = new StringBuffer();
		Random random = new Random(1);
		// Repetitive text and random bytes, which barely compress, are each run at levels 0, 1 and
		// 6.
		while (text.length() < 100000) {
			text.append("line ").append(random.nextInt(300)).append(random.nextBoolean() ? '\n' : ' ');
		}
		byte[] noise = new byte[70000];
		random.nextBytes(noise);
		for (byte[] input : new byte[][] { text.toString().getBytes("UTF-8"), noise }) {
			for (int level : new int[] { 0, 1, 6 }) {
				out.reset();
				assertEquals(1, deflate(encoder(level, input), 4));
				assertArrayEquals("level " + level, input, inflate(out.toByteArray(), input.length));
			}
		}
	}

	@Test
	public void theDefaultHeaderIs789C() {
		assertEquals(1, deflate(new DeflateEncoder(sink), 4));
		assertEquals(0x78, out.toByteArray()[0] & 0xff);
		assertEquals(0x9C, out.toByteArray()[1] & 0xff);
	}

	@Test
	public void aFullFlushInflatesSoFar() throws Exception {
		byte[] input = "abcabcabcabc flushed half, then the rest".getBytes("UTF-8");
		DeflateEncoder encoder = encoder(6, input);
		// Only the first 20 bytes are offered, so the output before the second call must inflate
		// to exactly those bytes.
		sink.availableIn = 20;
		assertEquals(0, deflate(encoder, 3));
		assertArrayEquals(Arrays.copyOf(input, 20), inflate(out.toByteArray(), input.length));
		sink.availableIn = input.length - 20;
		assertEquals(1, deflate(encoder, 4));
		assertArrayEquals(input, inflate(out.toByteArray(), input.length));
	}

	@Test
	public void errorsReturnAsDeflateWritesThem() {
		int errors = DeflateError.count;
		DeflateEncoder encoder = encoder(6, new byte[10]);
		// Flush 5 is refused with -2 and does not add to DeflateError.count.
		assertEquals(-2, encoder.deflate(5));
		assertEquals(errors, DeflateError.count);
		sink.outputBuffer = buffer;
		sink.availableOut = 0;
		// No room gives -5; this and the three refusals below each add one to the count, hence
		// errors + 4.
		assertEquals(-5, encoder.deflate(0));
		assertEquals(0, deflate(encoder, 0));
		sink.availableOut = 10;
		// Another call with no new input and no flush returns -5 even with room.
		assertEquals(-5, encoder.deflate(0));
		assertEquals(1, deflate(encoder, 4));
		sink.availableOut = 10;
		// Once the stream has ended, a further call returns -2.
		assertEquals(-2, encoder.deflate(0));
		sink.availableIn = 1;
		// Offering more input with flush 4 after the end gives -5.
		assertEquals(-5, encoder.deflate(4));
		assertEquals(errors + 4, DeflateError.count);
	}
}
