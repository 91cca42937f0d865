package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

import multime.MultiME;

public class FileBrowser {

    private Vector entries;
    public String currentPath = "/";
    public Vector marked;
    public int returnCode;
    private String title;

    // Set by normalizeEntries when no special entry exists or the start time is over four days old
    public static boolean expired = false;

    // Move/paste state
    public boolean  moveActive = false;     // a move operation is in progress
    public String   moveSourcePath = null;  // folder the moved item came from
    public int      moveSourceIndex = -1;   // index of the moved entry in entries
    public Vector   pendingItems;           // items waiting to be moved/pasted
    public boolean  pasteActive = false;    // the source item has been queued
    public String   pendingDestination = null;

    public String prefix = "";

    public boolean showHidden = false;
    public byte    sortOrder = -1;
    public boolean dirty = false;         // the listing has been modified

    public boolean readOnly;

    public Object[] rowData;
    public int selectedIndex = -1;

    public Controller listener;

    static {
        MultiME.classLoaded("r");
    }

    public FileBrowser(int code, int titleId) {
        this.pendingItems = new Vector(0);
        this.returnCode = code;
        this.title = TextUtils.getString(titleId);
    }

    public void setEntries(Vector vector) {
        this.entries = vector;
    }

    public Vector getEntries() {
        return this.entries;
    }

    public synchronized Object getEntry(int index) {
        return this.entries.elementAt(index);
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    public boolean hasNoEntries() {
        return this.entries.isEmpty();
    }

    public void addEntry(Object[] entry) {
        this.entries.addElement(entry);
        this.dirty = true;
    }

    public void clearEntries() {
        this.entries.removeAllElements();
        this.dirty = true;
    }

    /**
     * Pastes (moves) the pending items into position `index` in the listing.
     * Queues the move source first if it isn't queued yet.
     */
    public void pasteEntries(int index) {
        int pos = TextUtils.max(0, index);
        if (!pasteActive) {
            // The move source is looked up by index in the current entries, so moveSourceIndex
            // must still point at the same row when the paste happens.
            Object[] item = (Object[]) entries.elementAt(moveSourceIndex);
            if (item != null) {
                pendingItems.addElement(item);
                pasteActive = true;
            }
        }
        for (int i = 0; i < pendingItems.size(); i++) {
            Object[] row = (Object[]) pendingItems.elementAt(i);
            if (row != null) {
                // Retarget the row to the current folder, then move it
                row[9] = currentPath;
                // moveEntry returns the index the row was removed from; if that lies before the
                // insertion point, the removal shifted later rows down by one, so pos is stepped
                // back to keep the next pasted row adjacent.
                if (moveEntry(row, -1, pos++) < pos) {
                    pos--;
                }

                // Re-key any child paths for folder entries (type 12) being moved
                if (TextUtils.getType(row) == 12) {
                    // Child rows still carry the old folder path; this rewrites every path that
                    // starts with the old location so children follow the moved folder.
                    replacePathPrefix(TextUtils.joinPath(moveSourcePath, (String) row[1]), TextUtils.joinPath(currentPath, (String) row[1]));
                }
            }
        }
        // Move and paste state is reset only after all pending rows are placed, so a later paste
        // starts with an empty queue.
        clearPending();
        moveActive = false;
        moveSourceIndex = -1;
        moveSourcePath = null;
        dirty = true;
    }

    /**
     * Lists folder `path` of the file system in use ("/" lists the roots) into the entries and
     * makes it the current path.
     */
    public void openPath(String path) {
        FileSystem fs = TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex];
        Vector rows = new Vector();
        Connection c = null;
        try {
            Enumeration names = path.equals("/") ? new ArrayEnumeration(fs.getRootNames())
                    : fs.listDirectory(c = fs.openConnection("file://" + path));
            while (names.hasMoreElements()) {
                Object[] row = TextUtils.newEntry(false);
                row[1] = names.nextElement();
                row[3] = new Integer(path.equals("/") ? 10 : TextUtils.endsWith((String) row[1], '/') ? 12 : 8);
                row[9] = path;
                rows.addElement(row);
            }
            setEntries(rows);
            currentPath = path;
        } catch (Exception e) {
            BrowserCanvas.showError(String.valueOf(e));
        }
        TextUtils.closeQuietly(c);
        Browser.canvas.repaint();
    }

    /** Descends into a directory/root entry. Returns false if not a directory. */
    public boolean enterDirectory(int index) {
        Object[] entry = (Object[]) entries.elementAt(index);
        if (TextUtils.getType(entry) != 12 && TextUtils.getType(entry) != 10) {
            return false;
        }
        // The entry name is appended directly, so names are expected to carry their own trailing
        // slash.
        currentPath = new StringBuffer().append(currentPath).append((String) entry[1]).toString();
        return true;
    }

    /** Pops the last path segment off currentPath and returns it. */
    public String popPathSegment() {
        String result = "";
        // Paths of length two or less, such as "/" or "a/", have no parent to pop, so the path
        // resets to root.
        if (currentPath != null && currentPath.length() > 2) {
            // The search starts before the trailing slash, so "/a/b/" yields "b/" and leaves
            // "/a/".
            int slash = currentPath.lastIndexOf('/', currentPath.length() - 2);
            result = currentPath.substring(slash + 1);
            if (slash > 0) {
                currentPath = currentPath.substring(0, slash + 1);
            } else {
                currentPath = "/";
            }
        } else {
            currentPath = "/";
        }
        return result;
    }

    /** Marks the entry at `index` as the move source. Ignores index == -1. */
    public void beginMove(int index) {
        if (index == -1) {
            return;
        }
        moveSourceIndex = index;
        moveSourcePath = currentPath;
        moveActive = true;
    }

    /** Cancels any move in progress, sorts entries, and returns to the root. */
    public int resetAndSort() {
        moveActive = false;
        moveSourcePath = null;
        // With zero or one entry nothing is sorted, the path is left alone and -1 is returned,
        // though the move state is still cleared.
        if (entries != null && entries.size() > 1) {
            TextUtils.sort(entries, 0, entries.size());
            currentPath = "/";
            dirty = true;
            return returnCode;
        }
        return -1;
    }

    /**
     * Removes entry `from` (or, if from is -1, the entry `item` as found by indexOf)
     * and re-inserts it at `to` (or at the end if `to` is -1 / out of range).
     *
     * @return the index the item was removed from, or -1.
     */
    public int moveEntry(Object[] item, int from, int to) {
        if (entries == null || item == null) {
            return -1;
        }
        if (from != -1) {
            // When from is given, the row at that index is removed even if it is not item.
            entries.removeElementAt(from);
        } else if ((from = entries.indexOf(item)) != -1) {
            entries.removeElementAt(from);
        }
        // An out-of-range target appends instead of throwing. The size is checked after removal.
        if (to == -1 || to >= entries.size()) {
            entries.addElement(item);
        } else {
            entries.insertElementAt(item, to);
        }
        dirty = true;
        return from;
    }

    /** Rewrites the path prefix of every entry from find -> replace. */
    public Vector replacePathPrefix(String find, String replace) {
        if (entries != null) {
            int size = entries.size();
            Vector replaced = new Vector(size);
            for (int i = 0; i < size; i++) {
                String path = (String) ((Object[]) entries.elementAt(i))[9];
                // The match is a plain prefix test, so any path beginning with find is rewritten,
                // including sibling names that share the prefix.
                if (path.startsWith(find)) {
                    path = TextUtils.joinPath(replace, path.substring(find.length()));
                }
                Object[] entry = (Object[]) entries.elementAt(i);
                entry[9] = path;
                replaced.addElement(entry);
            }
            entries = replaced;
            dirty = true;
        }
        return entries;
    }

    /**
     * Renames the entry described by oldPath/newPath (each split into folder+name
     * by splitPath), updating any entry whose name and folder match.
     */
    public void renameEntry(String oldPath, String newPath) {
        String[] oldSplit = splitPath(oldPath);
        String[] newSplit = splitPath(newPath);
        if (entries != null) {
            int size = entries.size();
            Vector renamed = new Vector(size);
            for (int i = 0; i < size; i++) {
                Object[] entry = (Object[]) entries.elementAt(i);
                // Only entries whose name and folder both match are renamed. Their children are
                // left to replacePathPrefix.
                if (entry[1].equals(oldSplit[1]) && entry[9].equals(oldSplit[0])) {
                    entry[1] = newSplit[1];
                    entry[9] = newSplit[0];
                }
                renamed.addElement(entry);
            }
            entries = renamed;
            dirty = true;
        }
    }

    /** Removes every entry matching the given entry-type id. */
    public void removeEntriesOfType(int removeType) {
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (TextUtils.getType((Object[]) entries.elementAt(i)) == removeType) {
                    entries.removeElementAt(i);
                    dirty = true;
                    // The index is stepped back after removal so the element shifted into slot i
                    // is not skipped.
                    i--;
                }
            }
        }
    }

    /** Clears the pending move/paste queue. */
    public void clearPending() {
        if (pendingItems != null) {
            pendingItems.removeAllElements();
        }
        pendingDestination = null;
        pasteActive = false;
    }

    /**
     * Normalizes each entry's recorded folder path and adds a folder entry for
     * every path segment that has none yet. Also updates the expired flag.
     *
     * @return true if any entry's folder was rewritten or a folder entry was added.
     */
    public static boolean normalizeEntries(Vector entries, boolean hasSpecial) {
        boolean dirtyPaths = false;
        boolean foundSpecial = hasSpecial;
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            foundSpecial |= isSpecialEntry(entry);
            String recordedFolder = (String) entry[9];
            if (TextUtils.isBlank(recordedFolder)) {
                entry[9] = recordedFolder = "/";
                entries.setElementAt(entry, i);
                dirtyPaths = true;
            } else if (!TextUtils.formatPath(TextUtils.cleanPath(recordedFolder)).equals(entry[9])) {
                entry[9] = TextUtils.formatPath(TextUtils.cleanPath(recordedFolder));
                entries.setElementAt(entry, i);
                dirtyPaths = true;
            }
            // A one-character folder such as "/" has no segments needing folder entries.
            if (recordedFolder.length() != 1) {
	            // Segments are taken from the folder as originally recorded, not the normalized
	            // value stored just above.
	            for (String segment : TextUtils.split(recordedFolder, 0, '/')) {
	            	String segmentPath = TextUtils.cleanPath(segment);
	                if (segmentPath.length() != 1) {
	                    String[] split = splitPath(segmentPath);
	                    // Folder entries added here are appended to the same vector the outer loop
	                    // walks, so they are visited and normalized in turn, and containsEntry
	                    // sees them and prevents duplicates.
	                    if (split[1].length() > 0 && !containsEntry(entries, split[1], split[0], -1)) {
	                        Object[] folderEntry = TextUtils.newEntry(true);
	                        folderEntry[0] = TextUtils.getString(903);
	                        folderEntry[1] = split[1];
	                        folderEntry[2] = null;
	                        folderEntry[3] = new Integer(12);
	                        folderEntry[9] = split[0];
	                        entries.addElement(folderEntry);
	                        dirtyPaths = true;
	                    }
	                }
	            }
            }
        }
        // The value is true when no special entry exists, more than four days have passed since
        // TextUtils.startTime, or the clock reads at or before the start time.
        long elapsed = System.currentTimeMillis() - TextUtils.startTime;
        // four days in milliseconds
        expired = !foundSpecial || elapsed > 345600000L || elapsed <= 0L;
        return dirtyPaths;
    }

    /** Splits "x/y/z" into ["x/y/", "z"]. */
    public static String[] splitPath(String path) {
        String[] result = new String[2];
        // A trailing slash is skipped when looking for the separator, so "a/b/" splits into ["a/",
        // "b/"] and keeps the slash on the name.
        int slash = path.lastIndexOf('/', path.length() - (TextUtils.endsWith(path, '/') ? 2 : 1));
        if (slash == -1) {
            // With no separator, slash becomes the last index, so the whole string goes to the
            // folder part and the name is empty, e.g. "abc" gives ["abc", ""].
            slash = path.length() - 1;
        }
        result[0] = path.substring(0, slash + 1);
        result[1] = path.substring(slash + 1);
        return result;
    }

    /**
     * Returns true if any folder entry (type 12 or 10) in the vector has both `name`
     * and `folder` matching. `skipIndex` lets the caller ignore one entry.
     */
    public static boolean containsEntry(Vector entries, String name, String folder, int skipIndex) {
        // Scanning runs from the end; skipIndex lets a caller leave out one entry, and -1 leaves
        // out none.
        for (int i = entries.size(); --i >= 0; ) {
            if (i == skipIndex) {
                continue;
            }
            Object[] entry = (Object[]) entries.elementAt(i);
            if ((TextUtils.getType(entry) == 12 || TextUtils.getType(entry) == 10)
                    && entry[1].equals(name)
                    && entry[9].equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns `name` adjusted with a trailing "[N]" suffix until it's unique within
     * `folder`. If `updateEntries` is true and a rename happened, the entries vector
     * is also updated so child paths follow the new name.
     */
    public String makeUniqueName(String name, String folder, boolean updateEntries) {
        int index = 1;
        String candidate = name;
        StringBuffer buffer = new StringBuffer(0);
        boolean renamed = false;
        while (containsEntry(entries, candidate, folder, -1)) {
            // The suffix is always built from the original name, so "x/" becomes "x[1]/", then
            // "x[2]/", never "x[1][2]/".
            candidate = buffer.append(TextUtils.trimSlash(name)).append('[').append(index).append(']').append('/').toString();
            buffer.setLength(0);
            index++;
            renamed = true;
        }
        if (updateEntries && renamed) {
            // Paths are re-keyed before the folder row itself is renamed. The pass compares folder
            // paths against the old prefix and stays independent of the row's name field.
            replacePathPrefix(TextUtils.joinPath(folder, name), TextUtils.joinPath(folder, candidate));
            renameEntry(TextUtils.joinPath(folder, name), TextUtils.joinPath(folder, candidate));
        }
        return candidate;
    }

    /**
     * A row is editable unless this is the bookmark list and the row is a
     * special entry.
     */
    public boolean isEditable(int index) {
        // Outside the bookmark list, or for an out-of-range index, every row counts as editable.
        if (this != TextUtils.bookmarks || index < 0 || index >= entries.size()) {
            return true;
        }
        return !isSpecialEntry((Object[]) entries.elementAt(index));
    }

    /** True for entries of type 11, 10 or 14. */
    public static boolean isSpecialEntry(Object[] entry) {
        return entry != null && (TextUtils.hasType(entry, 11) || TextUtils.hasType(entry, 10) || TextUtils.hasType(entry, 14));
    }

    public static boolean isDirectory(Object[] entry) {
        return entry != null && TextUtils.hasType(entry, 12);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("r");
    }

    public static void staticSuperCleaningRoutine() {
        expired = false;
    }
}
