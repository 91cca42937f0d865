/*
 * Runs one kind of background or timer work, chosen by the type code passed to the constructor.
 * Types 23 and 27 are long-lived worker loops for jobs and repaints. They sleep on their own
 * monitor until runJob or requestRepaint sets a pending flag and notifies them. Type 30 reads a
 * sync response from input and merges it into the bookmark and speed-dial lists. Type 31 sends a
 * request and then falls into the type 32 check, which ends or reports a stalled sync. The other
 * types each perform a single canvas, display or platform action. Fields such as input, url,
 * editor, document and blinkDocument must be set before the task runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import multime.MultiME;

public final class TaskRunner extends TimerTask implements Runnable {
  /**
   * Created on demand by runJob and requestRepaint and reused afterwards;
   * staticSuperCleaningRoutine clears them.
   */
  private static TaskRunner jobWorker = null;
  private static TaskRunner repaintWorker = null;
  /**
   * Passed to every job the worker executes.
   */
  public static boolean jobFlag = false;
  public static boolean jobActive = false;
  /**
   * Set under the worker's monitor by runJob and cleared by the worker when it takes the job. A
   * job posted while the worker is busy is therefore still picked up, with no wait needed.
   */
  private static boolean jobPending = false;
  public BackgroundJob job;
  public String url;
  public Document document;
  private int type;
  public PagedTextBox editor;
  public String titleSuffix;
  public InputStream input;
  /**
   * Absolute time in milliseconds after which the type 32 check reports a sync failure.
   */
  public long deadline;
  public Document blinkDocument;
  /**
   * Lets only one type 30 sync parse run at a time.
   */
  public static Object syncLock;
  public static boolean repaintPending = false;
  public boolean exitOnJar;

  static {
    MultiME.classLoaded("h");
    syncLock = new Object();
  }

  public TaskRunner(int type) {
    this.type = type;
  }

  /**
   * Any Throwable is caught at the end of this method, and only an OutOfMemoryError is reported,
   * through State.reportError(2).
   */
  public final void run() {
    try {
      switch (this.type) {
      case 23:
        while (!Browser.stopping) {
          BackgroundJob pending = null;
          try {
            synchronized (this) {
              // The worker waits only when nothing is pending. runJob overwrites job, so if
              // several jobs arrive while one executes, only the latest is run.
              if (!jobPending) {
                this.job = null;
                jobActive = false;
                wait();
              }
              jobPending = false;
              pending = this.job;
            }
          } catch (Exception ignored) {}
          // The job runs outside the monitor, so runJob can post the next job without blocking on
          // a long execute.
          if (pending != null) {
            pending.execute(jobFlag);
          }
        }
        State.exitRequested = true;
        Browser.canvas.update();
        break;
      case 27:
        while (!Browser.stopping) {
          try {
            synchronized (this) {
              // Repaint requests that arrive during a paint collapse into a single further
              // repaint.
              if (!repaintPending) wait();
            }
          } catch (Exception ignored) {}
          repaintPending = false;
          Browser.canvas.repaint();
          Browser.canvas.serviceRepaints();
        }
        // falls through to case 30
      case 30:
        try {
          // syncing stays true until the finally block, even on the early returns below.
          synchronized (syncLock) {
            State.syncing = true;
            Browser.canvas.repaint();
            // Stream layout: current token, next token, revision int, command byte, flags byte,
            // account name and info when flag bit 8 is set, a record count short, and then the
            // records.
            DataInputStream stream = new DataInputStream(this.input);
            String token = stream.readUTF();
            String nextToken = stream.readUTF();
            int revision = stream.readInt();
            byte command = stream.readByte();
            byte flags = stream.readByte();
            // Bit 1 marks speed dials and bit 2 marks bookmarks. The low three bits are stored
            // later as accountMode.
            boolean hasSpeedDials = (flags & 1) != 0;
            boolean hasBookmarks = (flags & 2) != 0;
            boolean hasAccount = (flags & 8) > 0;
            String accountInfo = null;
            String accountName = null;
            if (hasAccount) {
              accountName = stream.readUTF();
              accountInfo = stream.readUTF();
            }
            short count = stream.readShort();
            // Command 69 logs out and turns sync off. A current page with no content and a link of
            // type 65 is reloaded, and nothing else is read.
            if (command == 69) {
              State.loggedIn = false;
              State.accountName = "";
              Document.syncEnabled = false;
              Document current = State.currentDocument();
              int linkType = Document.typeOf(current.link.url);
              if (current.getContent() == null && linkType == 65) {
                current.reloadRequested = true;
                current.reload();
              }
              this.input.close();
              State.syncing = false;
              Browser.canvas.repaint();
              return;
            }
            boolean changed = false;
            Vector bookmarks = null;
            Vector speedDials = null;
            // The response applies only if sync is not disabled and its token matches the stored
            // one. Its revision must also equal localRevision, or be 0 while the local and server
            // revisions agree. For example, with local 5 and server 5, revision 0 is accepted;
            // with local 6 and server 5, revision 0 is rejected and the timeout is scheduled.
            if (!State.syncDisabled && State.syncToken.equals(token)) {
              if (revision == State.localRevision || revision == 0 && State.localRevision == State.serverRevision) {
                if (hasBookmarks) {
                  // Command 68 rebuilds the list from the records alone. Otherwise the existing
                  // bookmarks are copied, entries with status 82 are dropped, and every other
                  // entry is set to status 83 with field 6 at 0.
                  if (command == 68) {
                    bookmarks = new Vector(count);
                    changed = true;
                  } else {
                    bookmarks = new Vector(TextUtils.bookmarks.getEntryCount());
                    for (int k = 0; k < TextUtils.bookmarks.getEntryCount(); k++) {
                      Object[] entry = Document.copyEntry((Object[]) TextUtils.bookmarks.getEntry(k));
                      int status = Document.intAt(entry, 5);
                      if (status == 82) {
                        changed = true;
                        continue;
                      }
                      if (status != 83) {
                        entry[5] = new Integer(83);
                        entry[6] = new Integer(0);
                        changed = true;
                      }
                      bookmarks.addElement(entry);
                    }
                  }
                  Document.indexEntries(bookmarks);
                }
                if (hasSpeedDials) {
                  // Always nine slots, taken either blank (command 68) or copied from the current
                  // speed dials.
                  speedDials = new Vector(9);
                  for (int k = 0; k < 9; k++) {
                    Object[] entry;
                    if (command == 68) {
                      entry = TextUtils.newEntry(false);
                    } else {
                      entry = Document.copyEntry((Object[]) TextUtils.speedDials.elementAt(k));
                    }
                    if (Document.intAt(entry, 5) != 83) {
                      entry[5] = new Integer(83);
                      entry[6] = new Integer(0);
                      changed = true;
                    }
                    speedDials.addElement(entry);
                  }
                }
                // Each record has a slot byte (0 for a bookmark, 1 to 9 for a speed dial), an
                // action byte and a field mask. Bit 2 brings a previous id, bits 4 and 8 bring
                // entries 0 and 1, and bit 0x10 brings a length-prefixed byte block. Absent
                // strings become "" and absent data null.
                for (int k = 1; k <= count; k++) {
                  changed = true;
                  byte slot = stream.readByte();
                  byte action = stream.readByte();
                  byte fields = stream.readByte();
                  int index = -1;
                  Object[] entry;
                  if (slot == 0) {
                    byte[] id = new byte[16];
                    stream.readFully(id);
                    // An id that is not found gets a fresh entry. That entry joins the list only
                    // if the action is 65 or 77.
                    if ((index = Document.findEntry(bookmarks, id, false)) != -1) {
                      entry = (Object[]) bookmarks.elementAt(index);
                    } else {
                      entry = TextUtils.newEntry(false);
                      entry[7] = id;
                    }
                  } else {
                    // a speed dial slot that cannot be applied ends the sync
                    if (slot >= 10 || !hasSpeedDials) {
                      // Returning here skips the commit below, so the merged lists are discarded
                      // and the token is not advanced.
                      return;
                    }
                    entry = (Object[]) speedDials.elementAt(slot - 1);
                  }
                  // When bit 2 is absent this array keeps its initial contents, and it is still
                  // stored as the predecessor of an added or modified entry.
                  byte[] previousId = new byte[16];
                  if ((fields & 2) != 0) {
                    stream.readFully(previousId);
                  }
                  if ((fields & 4) != 0) {
                    entry[0] = stream.readUTF();
                  } else {
                    entry[0] = "";
                  }
                  if ((fields & 8) != 0) {
                    entry[1] = stream.readUTF();
                  } else {
                    entry[1] = "";
                  }
                  if ((fields & 0x10) != 0) {
                    short length = stream.readShort();
                    byte[] data = null;
                    if (length > 0) {
                      data = new byte[length];
                      stream.readFully(data);
                    }
                    entry[2] = data;
                  } else {
                    entry[2] = null;
                  }
                  // Example: list A, B, C where B holds A's id and C holds B's id. Moving B with
                  // previous id C gives newSuccessor -1 and oldSuccessor C. C takes B's old
                  // predecessor A, and B then records C, so the order becomes A, C, B.
                  if (slot == 0) {
                    int newSuccessor = -1;
                    int oldSuccessor = -1;
                    if ((fields & 2) != 0 || action == 82) {
                      newSuccessor = Document.findEntry(bookmarks, previousId, true);
                      // Entry slot 8 names the predecessor's id. The entry that followed this one
                      // inherits this entry's old predecessor, so this must run before slot 8 is
                      // overwritten below.
                      oldSuccessor = Document.findEntry(bookmarks, (byte[]) entry[7], true);
                    }
                    // A new entry had no place in the list, so it leaves no gap to close.
                    if (oldSuccessor != -1 && index != -1) {
                      ((Object[]) bookmarks.elementAt(oldSuccessor))[8] = entry[8];
                    }
                    // For a removal only the gap is closed and no entry is linked after this one.
                    if (newSuccessor != -1 && action != 82) {
                      ((Object[]) bookmarks.elementAt(newSuccessor))[8] = entry[7];
                    }
                    // Actions 65 and 77 insert or update the entry, and 82 removes it. Any other
                    // action keeps only the field and link changes made above.
                    if (action != 65 && action != 77) {
                      if (action == 82 && index != -1) {
                        bookmarks.removeElementAt(index);
                      }
                    } else {
                      entry[5] = new Integer(83);
                      entry[6] = new Integer(0);
                      entry[8] = previousId;
                      if (index == -1) {
                        bookmarks.addElement(entry);
                      }
                    }
                  } else if (slot < 10 && hasSpeedDials && action == 82) {
                    Object[] cleared = TextUtils.newEntry(false);
                    cleared[5] = new Integer(83);
                    cleared[6] = new Integer(0);
                    speedDials.setElementAt(cleared, slot - 1);
                  }
                }
                // This works as a selection sort: each step swaps the next entry of the chain into
                // position pos, then looks for the entry naming it as predecessor. If the chain
                // breaks early, unreached entries stay after the placed ones.
                if (hasBookmarks) {
                  // put the bookmarks in list order by following the predecessor links
                  int next = Document.findEntry(bookmarks, new byte[16], true);
                  for (int pos = 0; pos < bookmarks.size() && next != -1; pos++) {
                    Object entry = bookmarks.elementAt(next);
                    if (pos != next) {
                      bookmarks.setElementAt(bookmarks.elementAt(pos), next);
                      bookmarks.setElementAt(entry, pos);
                    }
                    next = Document.findEntry(bookmarks, (byte[]) ((Object[]) entry)[7], true);
                  }
                }
              } else {
                // A rejected revision marks the local data as out of date and starts the timer
                // unless one is already running.
                State.syncOutdated = true;
                if (State.syncTimeout == null) {
                  scheduleSyncTimeout();
                }
              }
            }
            this.input.close();
            // Repeats the acceptance test from the parse. Without it a rejected or foreign
            // response would commit nothing, and the token stays unchanged.
            if (!State.syncDisabled && State.syncToken.equals(token)
                && (revision == State.localRevision || revision == 0 && State.localRevision == State.serverRevision)) {
              if (changed) {
                if (hasBookmarks) {
                  TextUtils.bookmarks.setEntries(bookmarks);
                  TextUtils.saveList(TextUtils.bookmarks.getEntries(), false);
                }
                if (hasSpeedDials) {
                  TextUtils.speedDials = speedDials;
                  TextUtils.saveList(TextUtils.speedDials, false);
                }
              }
              if (hasAccount) {
                State.accountName = accountName;
                // An empty account name means logged out; account info and mode change only for a
                // logged-in account.
                State.loggedIn = State.accountName.length() > 0;
                if (State.loggedIn) {
                  State.accountInfo = accountInfo;
                  State.accountMode = flags & 7;
                }
              }
              // A zero revision leaves serverRevision as it was.
              if (revision != 0) {
                State.serverRevision = revision;
              }
              // The next response must carry this new token to be accepted.
              State.syncToken = nextToken;
              State.syncOutdated = false;
              Document.saveState(false);
              if (changed || hasAccount) {
                // The single | makes both mark calls run before their results are combined.
                boolean refresh = State.mark(90, false) | State.mark(91, false);
                State.mark(65, hasAccount);
                State.mark(68, false);
                State.mark(76, false);
                Document page = State.findDocument(TextUtils.getString(123));
                if (page != null && refresh) {
                  Browser.canvas.show(page);
                }
              }
            }
          }
        } catch (Exception ignored) {
        } finally {
          try {
            this.input.close();
          } catch (Exception ignored) {}
          // Runs on every exit from the sync, including the returns inside the try.
          State.syncing = false;
          Browser.canvas.repaint();
        }
        return;
      case 31:
        State.connecting = true;
        Browser.canvas.repaint();
        try
        {
          // Each reply with status 0 uses up one of three attempts. A thrown request takes the
          // continue to the loop test with retry still false, which ends the loop.
          int attempts = 3;
          boolean retry;
          do {
            retry = false;
            BackgroundJob.attach(this.document);
            Object[] request = new Object[61];
            int[] requestFlags = new int[61];
            request[53] = "myopera:async";
            Response response;
            try {
              response = Document.open(request, requestFlags);
              if (response == null) {
                // A null response returns at once; the finally block still clears connecting, but
                // the timeout check below is skipped.
                return;
              }
              response.skip(Integer.MAX_VALUE);
            } catch (Exception e) {
              continue;
            }
            int status = response.status();
            if (status == 0) {
              retry = true;
              if ((status & 0x10) == 0) attempts--;
            }
          } while (retry && attempts > 0);
        } catch (Exception ignored) {
        } finally {
          State.connecting = false;
          Browser.canvas.repaint();
        }
        // falls through to the sync timeout check
      case 32:
        // This task repeats every two seconds after a ten-second delay. A timer that
        // State.syncTimeout no longer holds cancels itself, so scheduling a new one retires the
        // old. The branch also runs after type 31, where it cancels that task unless it is the
        // current timeout.
        if (State.syncTimeout != this) {
          cancel();
          return;
        }
        if (!State.syncOutdated && State.localRevision == State.serverRevision) {
          State.syncTimeout = null;
          cancel();
          return;
        }
        // When sync is disabled the deadline is ignored, and the timer keeps running until the
        // revisions match.
        if (!State.syncDisabled && this.deadline < System.currentTimeMillis()) {
          State.syncTimeout = null;
          cancel();
          Browser.canvas.showError(TextUtils.getString(49));
          return;
        }
        break;
      case 24:
        State.exitRequested = true;
        Browser.canvas.update();
        break;
      case 0:
        Browser.canvas.init();
        break;
      case 1:
        Browser.canvas.update();
        break;
      case 6: {
        String target = this.url;
        if ((target != null) && (target.indexOf("&url=rtsp://") != -1)) {
          target = target.substring(target.indexOf("rtsp://"));
        }
        try {
          boolean handled = Browser.midlet.platformRequest(target);
          // The midlet exits when alwaysExit is set, when platformRequest returns true, for any
          // .jad target, or for a .jar target when exitOnJar is set.
          if ((Document.alwaysExit) || (handled) || (target.indexOf(".jad") != -1) || ((target.indexOf(".jar") != -1) && (this.exitOnJar)))
          {
            Browser.exit();
          }
        } catch (Throwable e) {
          // If the rtsp request throws, the task retries once with the url cut before the marker,
          // "p?a=1" in the example above. That url has no marker, so it cannot recurse again.
          int rtspIndex = this.url.indexOf("&url=rtsp://");
          if ((target.startsWith("rtsp://")) && (rtspIndex != -1)) {
            this.url = this.url.substring(0, rtspIndex);
            run();
          }
        }
        break;
      }
      case 2:
        Browser.canvas.reset();
        Browser.canvas.update();
        break;
      case 4: {
        int key = Browser.canvas.overlayKey;
        // A key of 0 means no overlay key, and nothing is loaded.
        if (key != 0) {
          Browser.canvas.load("overlay:" + TextUtils.getString(76), null, "a=" + (char)key);
        }
        break;
      }
      case 12:
        // Setting the current displayable to itself asks the display to show it again.
        Browser.display.setCurrent(Browser.display.getCurrent());
        break;
      case 130:
        try {
          // Sets the title to a counter such as "12/500 suffix". The timer cancels itself once
          // neither the editor nor an Alert is on screen.
          if (((this.editor != null) && (Browser.display.getCurrent() == this.editor)) || ((Browser.display.getCurrent() instanceof Alert))) {
            this.editor.setTitle(TextUtils.concat(String.valueOf(this.editor.size()), "/", String.valueOf(this.editor.getMaxSize()), " ", this.titleSuffix));
          }
          else {
            cancel();
          }
        } catch (Exception ignored) {
        }
        break;
      case 33:
        if (this.blinkDocument.closed)
        {
          cancel();
        } else {
          try {
            synchronized (Browser.canvas) {
              // Runs under the canvas lock so that layout and painting do not overlap.
              if (this.blinkDocument.update(false)) {
                this.blinkDocument.setDirty(true);
                this.blinkDocument.layout();
                Browser.canvas.repaint();
              }
            }
          }
          catch (Exception ignored) {}
          // the cursor is shown during the second half of every second
          boolean visible = (System.currentTimeMillis() - this.blinkDocument.blinkStart) % 1000L >= 500L;
          // The cursor is repainted only when its visibility changes, not on every tick.
          if (visible != this.blinkDocument.cursorVisible) {
            this.blinkDocument.cursorVisible = visible;
            Browser.canvas.repaint();
          }
        }
        break;
      case 100:
        Browser.canvas.tick();
        break;
      case 99:
        // fastPaint is on only for this one synchronous paint, and the task then cancels itself.
        Browser.canvas.fastPaint = true;
        Browser.canvas.repaint();
        Browser.canvas.serviceRepaints();
        Browser.canvas.fastPaint = false;
        cancel();
        return;
      default:
        break;
      } } catch (Throwable e) { if ((e instanceof OutOfMemoryError))
        State.reportError(2);
    }
  }

  public static void scheduleSyncTimeout()
  {
    // The deadline matches the first run time, ten seconds out. Any run after that time that still
    // finds the sync unfinished shows the error.
    State.syncTimeout = new TaskRunner(32);
    State.syncTimeout.deadline = (System.currentTimeMillis() + 10000L);
    Browser.canvas.timer.schedule(State.syncTimeout, 10000L, 2000L);
  }

  /**
   * The first call starts the worker thread at minimum priority unless Document.noWorker is set.
   * With noWorker set and no worker, jobWorker stays null, the synchronized block throws, and the
   * catch drops the job. A job posted before the worker takes the previous one replaces it.
   */
  public static synchronized void runJob(BackgroundJob job)
  {
    if (!Document.noWorker && jobWorker == null) {
      jobWorker = new TaskRunner(23);
      Thread workerThread = new Thread(jobWorker);
      workerThread.setPriority(Thread.MIN_PRIORITY);
      workerThread.start();
    }
    try {
      synchronized (jobWorker) {
        jobWorker.job = job;
        jobPending = true;
        jobWorker.notify();
      }
    }
    catch (Exception ignored) {
    }
  }

  /**
   * Starts the repaint thread on the first call, at default priority, and then only flags and
   * wakes it.
   */
  public static synchronized void requestRepaint() {
    if (repaintWorker == null) {
      repaintWorker = new TaskRunner(27);
      new Thread(repaintWorker).start();
    }
    try {
      synchronized (repaintWorker) {
        repaintPending = true;
        repaintWorker.notify();
      }
    }
    catch (Exception ignored) {
    }
  }

  /**
   * Repeats the static initializer, creating a new syncLock.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("h");
    syncLock = new Object();
  }

  /**
   * Returns all static worker state to its initial values and drops syncLock, so a later run needs
   * staticClinitSuperClone first.
   */
  public static void staticSuperCleaningRoutine() {
    jobWorker = null;
    repaintWorker = null;
    jobPending = false;
    jobActive = false;
    jobFlag = false;
    syncLock = null;
    repaintPending = false;
  }
}
