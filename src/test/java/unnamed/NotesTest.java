/*
 * Exercises the paged notes editor, PagedTextBox, in the running MIDlet: pages, copying and
 * pasting a selection, the history of copied text, and sending a note by SMS. Each test begins
 * with the editor opened by command 19 and with its text and the static history emptied, because
 * the MIDlet and these fields outlive each test. Commands come through Host.command, or through
 * menu, which first puts the editor back on screen. The SMS test reads the message the stub
 * connection prints to standard output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class NotesTest {
	private PagedTextBox editor;

	@Before
	public void openNotes() throws Exception {
		Host.start();
		// Showing the canvas first means every test reaches the editor from the same screen.
		TextUtils.showDisplay(Browser.canvas);
		Host.shown(BrowserCanvas.class);
		Host.command(19, Browser.canvas);
		editor = Host.shown(PagedTextBox.class);
		editor.setText("");
		PagedTextBox.history.removeAllElements();
	}

	/** Moves the caret as the user's keys do. */
	private static void caret(TextBox box, int position) throws Exception {
		Method set = TextBox.class.getDeclaredMethod("setCaretPosition", int.class);
		// setCaretPosition is not public, so reflection makes it callable.
		set.setAccessible(true);
		set.invoke(box, position);
	}

	/** The user types: the box holds new text. */
	private void type(String text) throws Exception {
		editor.setString(text);
	}

	/** Chooses the command as MicroEmulator's menu does: on the event thread it shows the editor again, then calls the program. */
	private void menu(int id) throws Exception {
		Browser.display.callSerially(() -> {
			Browser.display.setCurrent(editor);
			Browser.canvas.commandAction(ScreenManager.commands[id], editor);
		});
		Host.drain();
	}

	/**
	 * Copies the text between from and to into PagedTextBox.clipboard; the tests get the same copy
	 * whichever end comes first.
	 */
	private void select(int from, int to) throws Exception {
		menu(22);
		caret(editor, from);
		menu(22);
		caret(editor, to);
		menu(23);
	}

	@Test
	public void aTwoPageNoteKeepsAllItsText() throws Exception {
		StringBuffer first = new StringBuffer();
		while (first.length() < TextUtils.defaultPageLength) {
			first.append("note ");
		}
		type(first.toString());
		Host.command(20, editor);
		assertEquals("", editor.getString());
		type("second page");
		// Command 21 goes back one page: the box shows only page one, while getText joins both
		// pages.
		Host.command(21, editor);
		assertEquals(first.toString(), editor.getString());
		assertEquals(first + "second page", editor.getText());
		Host.command(21, editor);
		// On page one, command 21 stays where it is.
		assertEquals(1, editor.getCurrentPage());
		Host.waitFor(() -> editor.getTitle().equals(editor.size() + "/2000 19"));

		// With a maximum size of 10, the box shows the first 10 characters, and getText still
		// holds all 16.
		PagedTextBox small = new PagedTextBox("", "0123456789abcdef", 10, TextField.ANY);
		assertEquals("0123456789", small.getString());
		assertEquals("0123456789abcdef", small.getText());
	}

	@Test
	public void aCopiedSelectionPastesAtTheCaret() throws Exception {
		type("hello world");
		select(6, 11);
		assertEquals("world", PagedTextBox.clipboard);
		caret(editor, 0);
		menu(15);
		assertEquals("worldhello world", editor.getText());
		select(5, 0);
		assertEquals("world", PagedTextBox.clipboard);
		caret(editor, 5);
		// With true, "<" goes in at caret 5; with false, ">" goes at the end of the text; "[" then
		// goes in at caret 0, giving [world<hello world>.
		editor.insertText("<", true);
		editor.insertText(">", false);
		caret(editor, 0);
		editor.insertText("[", true);
		assertEquals("[world<hello world>", editor.getText());
	}

	@Test
	public void aHistoryItemIsInsertedThroughItsList() throws Exception {
		type("abc");
		select(0, 3);
		caret(editor, 3);
		// Copying put abc in the history; command 25 lists it, and command 9 inserts the item at
		// caret 3.
		Host.command(25, editor);
		ItemList list = Host.shown(ItemList.class);
		assertEquals("[9, 12, 26]", Host.commands(list).toString());
		Host.command(9, list);
		Host.shown(PagedTextBox.class);
		assertEquals("abcabc", editor.getText());
		Host.waitFor(() -> editor.getString().equals("abcabc"));

		PagedTextBox.history.addElement("0123456789012345678901234567890123456789");
		Host.command(25, editor);
		list = Host.shown(ItemList.class);
		// Row 1 is the item just added, cut to 32 characters followed by three dots.
		assertEquals("01234567890123456789012345678901...", list.getString(1));
		Host.command(26, list);
		// Two uses of command 26 empty the two-item history, and an empty list then offers only
		// command 12.
		Host.command(26, list);
		assertTrue(PagedTextBox.history.isEmpty());
		Host.command(12, list);
		Host.shown(PagedTextBox.class);
		Host.command(25, editor);
		assertEquals("[12]", Host.commands(Host.shown(ItemList.class)).toString());
	}

	@Test
	public void theNoteGoesBySmsToTheDigitsOfTheNumber() throws Exception {
		type("see you");
		PagedTextBox number = numberBox();
		assertEquals(TextField.PHONENUMBER, number.getConstraints());
		// Only the plus sign and the digits of the typed number reach the address.
		String sent = send(number, "+1 (555) 12-34");
		assertEquals("SMS to +15551234: see you", sent.trim());
		assertEquals("71", Browser.canvas.statusText);

		Host.shown(BrowserCanvas.class);
		TextUtils.showDisplay(editor);
		send(numberBox(), "()");
		// A number with no digits leaves an empty address, which the stub refuses, and gives a
		// different status from a send that went through.
		assertEquals("55", Browser.canvas.statusText);

		TextUtils.showDisplay(editor);
		menu(22);
		Host.command(12, numberBox());
		caret(editor, 0);
		menu(22);
		caret(editor, 3);
		menu(23);
		assertEquals("see", PagedTextBox.clipboard);
	}

	private PagedTextBox numberBox() throws Exception {
		// The number box is itself a PagedTextBox, so the code waits for the screen to change
		// before looking it up.
		Host.waitFor(() -> Browser.display.getCurrent() == editor);
		Host.command(32, editor);
		Host.waitFor(() -> Browser.display.getCurrent() != editor);
		return Host.shown(PagedTextBox.class);
	}

	private static String send(PagedTextBox number, String text) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to read the stub's printed message, and it is restored in
		// finally even when the wait times out.
		System.setOut(new PrintStream(printed, true));
		try {
			// Clearing statusText first lets the wait see the status this send sets.
			Browser.canvas.statusText = null;
			number.setString(text);
			Host.command(18, number);
			Host.waitFor(() -> Browser.canvas.statusText != null);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void theFirstPageHasNoPreviousOneAndBackLeavesTheEditor() throws Exception {
		type("only");
		Host.command(21, editor);
		assertEquals(1, editor.getCurrentPage());
		assertEquals("only", editor.getString());
		Host.command(12, editor);
		Host.shown(BrowserCanvas.class);
	}
}
