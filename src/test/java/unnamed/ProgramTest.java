/*
 * Checks that the MIDlet starts with the bookmarks list on its canvas at the root path and holds 9
 * speed dials.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ProgramTest {
	@Test
	public void startsWithTheBookmarksListOnTheCanvas() throws Exception {
		Host.start();
		assertSame(TextUtils.bookmarks, Browser.canvas.list);
		assertEquals("/", Browser.canvas.list.currentPath);
		assertEquals(9, TextUtils.speedDials.size());
	}
}
