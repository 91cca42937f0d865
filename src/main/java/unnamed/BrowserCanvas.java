/*
 * Draws one of three views: the shown page (its URL and its text wrapped to the width), the
 * progress message of a busy container, or the rows of the current folder of a FileBrowser. A
 * timed status line can appear at the bottom of any of them. Key presses move the selection or
 * open a row. Commands from the canvas, the notes editor, the phone-number box and ItemLists are
 * routed by their index in ScreenManager.commands. Changes to the canvas's commands, and most
 * chosen commands, are queued and handled one per callSerially call by run(), in queue order. A
 * Timer drives TaskRunner tasks for the dots, the status expiry, page blinking and the editor's
 * counter.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * The main screen: a list (the bookmarks or the phone's files) or a page, with a status line.
 * It also takes the commands of the notes editor and of the lists it opens.
 */
public final class BrowserCanvas extends Canvas implements CommandListener, Runnable {

	/**
	 * Indices into ScreenManager.commands. run() compares these arrays by reference, so each view
	 * must keep passing the same array object.
	 */
	private static final int[] BOOKMARK_COMMANDS = { 12, 13, 14, 15, 16, 17, 31, 19, 24 };
	private static final int[] FILE_COMMANDS = { 12, 27, 10 };
	private static final int[] PAGE_COMMANDS = { 12 };
	private static final int[] EDITOR_COMMANDS = { 20, 21, 22, 23, 15, 25, 32, 12 };

	public TextUtils utilsContainer;
	/**
	 * The two text lines of the busy view; hideProgress clears both.
	 */
	public String message;
	public String detail;
	/**
	 * The number key last pressed while a page is shown, stored before task 4 runs.
	 */
	public int overlayKey;
	public Timer timer;
	public boolean fastPaint;

	/** The page last shown: it is on the screen until it is closed. */
	Document page;
	FileBrowser list;
	private String statusTitle;
	String statusText;
	/**
	 * Time in milliseconds until which paint draws the status line.
	 */
	private long statusUntil;
	/**
	 * Cycles through 0 to 3; paint turns it into one to four dots.
	 */
	private int dots;
	private PagedTextBox editor;
	private PagedTextBox smsBox;
	/** Work for the display's event thread, oldest first: see run(). */
	private final Vector queued = new Vector();
	/**
	 * The command set last applied by run(); when the same array is queued again, run() leaves the
	 * commands alone.
	 */
	private int[] shownCommands;

	static {
		MultiME.classLoaded("v");
	}

	public BrowserCanvas() {
		timer = new Timer();
		setCommandListener(this);
	}

	/** Shows a status line until the delay runs out. */
	public static void showStatus(String title, String text) {
		Browser.canvas.statusTitle = title;
		Browser.canvas.statusText = text;
		Browser.canvas.setDelay(3000);
	}

	public static void showError(String text) {
		Browser.display.setCurrent(new Alert(null, text, null, AlertType.ERROR));
	}

	public void hideProgress() {
		message = null;
		detail = null;
		repaint();
	}

	/** Container c shows progress instead of rows. */
	public void setBusy(boolean repaint, TextUtils c) {
		c.busy = true;
		if (repaint) {
			repaint();
		}
	}

	/** Container c shows its rows again. */
	public void setReady(boolean repaint, TextUtils c) {
		c.busy = false;
		if (repaint) {
			repaint();
		}
	}

	/** The status line stays for ms; then task 1 repaints without it. */
	public void setDelay(int ms) {
		// statusUntil is set before the task is scheduled, so the repaint after ms finds the time
		// passed and paint leaves the line out. Each call schedules its own task.
		statusUntil = System.currentTimeMillis() + ms;
		timer.schedule(new TaskRunner(1), ms);
	}

	/** Shows the bookmarks; the timer ticks from now on. */
	public void init() {
		showList(TextUtils.bookmarks);
		// Task 100 runs every 500 ms, the first time after 500 ms.
		timer.schedule(new TaskRunner(100), 500, 500);
		TextUtils.showDisplay(this);
	}

	public void update() {
		// Once an exit is requested, update ends the MIDlet instead of repainting.
		if (State.exitRequested) {
			Browser.exit();
		} else {
			repaint();
		}
	}

	/** Drops the page shown. */
	public void reset() {
		if (page != null) {
			// The page is marked closed rather than dropped, and pageShown() then returns false,
			// so paint and keys fall back to the list.
			page.closed = true;
		}
		showList(list);
	}

	public void load(String url, String base, String params) {
		if (params != null) {
			// For example, "a.html" with params "x=1" gives "a.html?x=1", while "a?b=2" gives
			// "a?b=2&x=1".
			url = url + (url.indexOf('?') < 0 ? '?' : '&') + params;
		}
		if (url.indexOf("rtsp://") != -1 || url.indexOf(".jad") != -1 || url.indexOf(".jar") != -1) {
			TaskRunner task = new TaskRunner(6);
			task.url = url;
			TextUtils.handleTask(task);
		} else {
			TaskRunner.runJob(new BackgroundJob(new LoadRequest(this, url, base)));
		}
	}

	public synchronized void show(Document d) {
		page = d;
		TaskRunner blink = new TaskRunner(33);
		blink.blinkDocument = d;
		// Each call schedules a further blink task for d every 500 ms, starting at once.
		timer.schedule(blink, 0, 500);
		setCommands(PAGE_COMMANDS);
		repaint();
	}

	/** Moves the progress dots. */
	public void tick() {
		// For example, dots 0 gives "....".substring(3), which is ".", and dots 3 gives "....".
		dots = (dots + 1) % 4;
		// The screen is redrawn only while something is in progress, so an idle screen is not
		// repainted on every tick.
		if (utilsContainer.busy || State.connecting || State.syncing) {
			repaint();
		}
	}

	void showList(FileBrowser shown) {
		list = shown;
		// Clears the selection (-1) and scrolls back to the first row.
		utilsContainer.moveSelection(-1, 0);
		setCommands(list == TextUtils.bookmarks ? BOOKMARK_COMMANDS : FILE_COMMANDS);
		repaint();
	}

	private boolean pageShown() {
		return page != null && !page.closed;
	}

	private void setCommands(int[] ids) {
		serially(new Object[] { ids, null });
	}

	/** Adds the command c of an import or export, with l as the canvas's listener, or with l null removes it. */
	public void setStopCommand(Command c, CommandListener l) {
		serially(new Object[] { c, l });
	}

	private void serially(Object[] work) {
		queued.addElement(work);
		// Each callSerially call makes the event thread run run() once, and each run() takes
		// exactly one item, so queue entries and calls stay one to one.
		Browser.display.callSerially(this);
	}

	/**
	 * Runs the oldest queued work on the display's event thread, after the screen changes queued
	 * before it, as MicroEmulator changes the screen and its menu there: a chosen command, a set of
	 * the canvas's commands, or the stop command.
	 */
	public void run() {
		Object[] work = (Object[]) queued.elementAt(0);
		queued.removeElementAt(0);
		if (work[0] instanceof int[]) {
			// The arrays are compared by reference, not by content.
			if (work[0] != shownCommands) {
				// Every command in ScreenManager.commands is removed, not only the shown ones,
				// before the new set is added.
				for (int i = 0; i < ScreenManager.commands.length; i++) {
					removeCommand(ScreenManager.commands[i]);
				}
				shownCommands = (int[]) work[0];
				for (int i = 0; i < shownCommands.length; i++) {
					addCommand(ScreenManager.commands[shownCommands[i]]);
				}
			}
		} else if (work[1] instanceof Displayable) {
			handleCommand((Command) work[0], (Displayable) work[1]);
		} else if (work[1] != null) {
			addCommand((Command) work[0]);
			setCommandListener((CommandListener) work[1]);
		} else {
			removeCommand((Command) work[0]);
			setCommandListener(this);
		}
	}

	/** The rows of the shown list that lie in its current folder. */
	Vector visibleRows() {
		Vector rows = new Vector();
		for (int i = 0; i < list.getEntryCount(); i++) {
			Object[] row = (Object[]) list.getEntry(i);
			// Slot 9 of a row holds its folder; a row is shown only when that folder equals
			// currentPath.
			if (list.currentPath.equals(row[9])) {
				rows.addElement(row);
			}
		}
		return rows;
	}

	private int lines() {
		// One line is kept for the path header and one for the status line. For example, a height
		// of 320 with a 16-pixel font gives 20 - 2 = 18 rows.
		return getHeight() / Font.getDefaultFont().getHeight() - 2;
	}

	protected void paint(Graphics g) {
		Font font = g.getFont();
		int lh = font.getHeight();
		int w = getWidth();
		int bottom = getHeight() - lh;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, getHeight());
		g.setColor(0);
		String progress = "....".substring(3 - dots);
		if (pageShown()) {
			g.drawString(page.link.url, 0, 0, Graphics.TOP | Graphics.LEFT);
			String text = page.getContent() == null ? progress : page.getContent();
			int y = lh;
			// Wraps greedily: end grows while the text from start through end+1 still fits in w.
			// Each line takes at least one character, so even a character wider than the screen
			// moves on. Drawing stops at the status line.
			for (int start = 0, end; start < text.length() && y < bottom; start = end, y += lh) {
				for (end = start + 1; end < text.length() && font.substringWidth(text, start, end + 1 - start) <= w; end++) {
				}
				g.drawSubstring(text, start, end - start, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			// The cursor bar is drawn at the line after the last line drawn.
			if (page.cursorVisible) {
				g.fillRect(0, y, 2, lh);
			}
		} else if (utilsContainer.busy) {
			g.drawString(message == null ? "" : message, 0, lh, Graphics.TOP | Graphics.LEFT);
			// A null detail shows the dots alone.
			g.drawString(detail == null ? progress : detail + progress, 0, 2 * lh, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(list.currentPath, 0, 0, Graphics.TOP | Graphics.LEFT);
			Vector rows = visibleRows();
			// At most lines() rows are drawn, starting at top. The selected row is drawn as white
			// text on a black bar, and the colour goes back to black after each row.
			for (int i = utilsContainer.top; i < rows.size() && i < utilsContainer.top + lines(); i++) {
				Object[] row = (Object[]) rows.elementAt(i);
				int y = lh * (1 + i - utilsContainer.top);
				if (i == utilsContainer.selected) {
					g.fillRect(0, y, w, lh);
					g.setColor(0xFFFFFF);
				}
				String name = (String) row[1];
				// An empty name (slot 1) falls back to slot 0.
				g.drawString(name.length() > 0 ? name : (String) row[0], 2, y, Graphics.TOP | Graphics.LEFT);
				g.setColor(0);
			}
		}
		// The status line takes the bottom line ahead of the progress dots.
		if (System.currentTimeMillis() < statusUntil) {
			g.drawString(statusTitle + ": " + statusText, 0, bottom, Graphics.TOP | Graphics.LEFT);
		} else if (State.connecting || State.syncing) {
			g.drawString(progress, 0, bottom, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int key) {
		if (pageShown()) {
			// On a page only number keys do anything; every other key is ignored.
			if (key >= KEY_NUM0 && key <= KEY_NUM9) {
				overlayKey = key;
				new TaskRunner(4).run();
			}
			return;
		}
		// While the container is busy, keys are ignored.
		if (utilsContainer.busy) {
			return;
		}
		Vector rows = visibleRows();
		int selected = utilsContainer.selected;
		int top = utilsContainer.top;
		int action = getGameAction(key);
		if (action == UP) {
			selected = TextUtils.max(selected - 1, rows.isEmpty() ? -1 : 0);
		} else if (action == DOWN) {
			selected = TextUtils.min(selected + 1, rows.size() - 1);
		} else {
			// Of the other actions, only FIRE with a row selected does anything, and it opens that
			// row without moving the selection.
			if (action == FIRE && selected >= 0) {
				open((Object[]) rows.elementAt(selected));
			}
			return;
		}
		// Scrolls so the selection stays in view. For example, with 18 lines, top 0 and selected
		// moving to 18, top becomes 18 - 18 + 1 = 1.
		if (selected < top) {
			top = TextUtils.max(selected, 0);
		} else if (selected >= top + lines()) {
			top = selected - lines() + 1;
		}
		utilsContainer.moveSelection(selected, top);
		repaint();
	}

	private void open(Object[] row) {
		if (list == TextUtils.bookmarks) {
			// The index comes from the whole entry list, because the visible rows are only a
			// filtered part of it. If enterDirectory returns false, slot 0 of the row is loaded as
			// an address.
			if (list.enterDirectory(list.getEntries().indexOf(row))) {
				showList(list);
			} else {
				load((String) row[0], null, null);
			}
		} else if (TextUtils.getType(row) != 8) {
			new CommandThread(utilsContainer, list.currentPath + row[1]).start();
		} else {
			Browser.manager.importPath = (String) row[1];
			new BookmarkManager(Browser.manager).startTask(28);
		}
	}

	public void commandAction(Command c, Displayable d) {
		// The editor's commands that read its caret run at once: MicroEmulator's TextBox moves the caret to the end when its menu shows the editor again.
		if (d == editor && (c == ScreenManager.commands[22] || c == ScreenManager.commands[23] || c == ScreenManager.commands[15])) {
			handleCommand(c, d);
		} else {
			serially(new Object[] { c, d });
		}
	}

	private void handleCommand(Command c, Displayable d) {
		int id = 0;
		// id is the position of c in ScreenManager.commands, matched by identity.
		while (ScreenManager.commands[id] != c) {
			id++;
		}
		if (d == this) {
			listCommand(id);
		} else if (d == editor) {
			editorCommand(id);
		} else if (d == smsBox) {
			if (id == 18) {
				// Sends the editor's text to the number typed in the box, then shows the canvas
				// again.
				new SmsSender(smsBox.getPhoneNumber(), editor.getText()).send();
				TextUtils.showDisplay(this);
			} else {
				ScreenManager.back(d);
			}
		} else {
			// Any other Displayable is taken to be an ItemList.
			ItemList il = (ItemList) d;
			int i = il.getSelectedIndex();
			if (id == 12) {
				ScreenManager.back(il);
			} else if (il.editor == null && id == 9) {
				BookmarkManager export = new BookmarkManager(Browser.manager);
				export.addImages = i;
				ScreenManager.back(il);
				export.startTask(27);
			} else if (il.editor != null && id == 9) {
				il.editor.insertText((String) il.items.elementAt(i), true);
				ScreenManager.back(il);
				new CommandThread(il.editor).start();
			} else if (il.editor != null && id == 26) {
				// The entry is removed from items and from the shown list at the same index, which
				// keeps the two aligned.
				il.items.removeElementAt(i);
				il.delete(i);
			}
		}
	}

	private void listCommand(int id) {
		// While a page is shown, every canvas command runs task 2.
		if (pageShown()) {
			new TaskRunner(2).run();
			return;
		}
		Vector rows = visibleRows();
		int selected = utilsContainer.selected;
		// row is null when nothing is selected, and index is then -1. Otherwise index is the row's
		// place in the full entry list.
		Object[] row = selected >= 0 && selected < rows.size() ? (Object[]) rows.elementAt(selected) : null;
		int index = row == null ? -1 : list.getEntries().indexOf(row);
		switch (id) {
		case 12:
			list.popPathSegment();
			if (list == TextUtils.bookmarks) {
				showList(list);
			} else {
				// For a file list, going up re-reads the folder through a CommandThread; the
				// bookmarks are simply redrawn.
				new CommandThread(utilsContainer, list.currentPath).start();
			}
			break;
		case 13:
			if (row != null && list.isEditable(index)) {
				// The row and its source folder are kept until command 15 pastes it.
				list.pendingItems.addElement(row);
				list.pasteActive = true;
				list.moveSourcePath = list.currentPath;
			}
			break;
		case 14:
			if (list.isEditable(index)) {
				list.beginMove(index);
			}
			break;
		case 15:
			if (list.moveActive || list.pasteActive) {
				// Pastes at the selected row's index, or at the end of the entries when nothing is
				// selected.
				list.pasteEntries(index == -1 ? list.getEntryCount() : index);
			}
			showList(list);
			break;
		case 16:
			list.resetAndSort();
			showList(list);
			break;
		case 17:
			new CommandThread(utilsContainer, Browser.manager.view.currentPath).start();
			break;
		case 31:
			TextUtils.handleTask(new TaskRunner(31));
			break;
		case 19:
			if (editor == null) {
				// The editor is created once, with at most 2000 characters, and is reused
				// afterwards with its text kept.
				editor = new PagedTextBox(TextUtils.getString(19), "", 2000, TextField.ANY);
				addCommands(editor, EDITOR_COMMANDS);
			}
			TextUtils.showDisplay(editor);
			TaskRunner counter = new TaskRunner(130);
			counter.editor = editor;
			counter.titleSuffix = TextUtils.getString(19);
			// Each time the editor is opened, another counter task is scheduled every second.
			timer.schedule(counter, 1000, 1000);
			break;
		case 24:
			new TaskRunner(24).run();
			break;
		case 27:
			Vector choices = new Vector(3);
			// Strings 295 to 297 become the three choices.
			for (int i = 295; i < 298; i++) {
				choices.addElement(TextUtils.getString(i));
			}
			ItemList.createList(27, choices, null, null, true, 0, false, false, this);
			break;
		case 10:
			showList(TextUtils.bookmarks);
			break;
		}
	}

	private void editorCommand(int id) {
		switch (id) {
		case 20:
			editor.addPage();
			break;
		case 21:
			editor.removePage();
			break;
		case 22:
			editor.startSelection();
			break;
		case 23:
			editor.copySelected(true);
			break;
		case 15:
			editor.pasteClipboard(true);
			break;
		case 25:
			ItemList.createList(25, PagedTextBox.history, editor, null, true, 0, false, true, this);
			break;
		case 32:
			// A new number box, up to 20 characters, is made each time this command is chosen.
			smsBox = new PagedTextBox(TextUtils.getString(32), "", 20, TextField.PHONENUMBER);
			addCommands(smsBox, new int[] { 18, 12 });
			ScreenManager.registerScreen(smsBox);
			TextUtils.showDisplay(smsBox);
			break;
		case 12:
			TextUtils.showDisplay(this);
			break;
		}
	}

	private void addCommands(Displayable d, int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			d.addCommand(ScreenManager.commands[ids[i]]);
		}
		d.setCommandListener(this);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("v");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
