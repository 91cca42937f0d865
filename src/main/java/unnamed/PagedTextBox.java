/*
 * Edits a text longer than the TextBox can show by keeping the whole content in a StringBuffer and
 * showing one window of pageLength characters at a time. saveCurrentPage splices the box's current
 * contents back into that window, and showCurrentPage copies the window into the box. Every page
 * move, read or edit saves first and shows afterwards. Selection offsets are absolute positions in
 * the full text. Clipboard, history and the selecting flag are static, so all instances share
 * them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

public class PagedTextBox extends TextBox
{
	public static String clipboard;
	public static Vector history;
	/**
	 * Full content; the box holds only the current page's slice, plus any edits not yet saved.
	 */
	private StringBuffer text;

	private int selectionStart;
	private int selectionEnd;

	private static boolean selecting;
	/**
	 * Length of text at the last setText or showCurrentPage; startSelection compares it with the
	 * merged length to detect unsaved edits in the box.
	 */
	private int textLength;
	private int savedLength;

	public int pendingOffset;
	/**
	 * Static, so it holds the size accepted by the most recently constructed box.
	 */
	public static int visibleMax;
	private int maxChars;
	private int pageLength;
	private int pageCount = 1;
	private int currentPage = 1;

	static
	{
		MultiME.classLoaded( "" );
		clipboard = "";
	}

	public PagedTextBox(String title, String text, int max, int type)
	{
		this(title, text, max, TextUtils.defaultPageLength, type);
	}


	public PagedTextBox(String title, String text, int max, int pageLen, int type)
	{
		super(title, "", max, type);

		visibleMax = setMaxSize( max );

		// Capped at the box capacity so that one page always fits in the box.
		pageLength = TextUtils.min( pageLen, getMaxSize() );
		if(text != null)
			setText(text);
		if(history == null)
			history = new Vector( 0 );
	}

	/**
	 * Only when the constraints equal PHONENUMBER exactly, it drops every character except digits,
	 * parentheses, hyphen, plus and space, so "+1 (55) x2" becomes "+1 (55) 2". getText saves the
	 * page first.
	 */
	public final String getPhoneNumber()
	{
		String ss = getText();
		if( ss != null && ss.length() != 0 && getConstraints() == TextField.PHONENUMBER )
		{
			StringBuffer tempText = new StringBuffer( ss );
			// The index advances only when a character is kept, because deleteCharAt shifts the
			// next character into position i.
			for( int i = 0; i < tempText.length(); )
			{
				char c = tempText.charAt( i );
				if( !Character.isDigit( c ) && c != '(' && c != ')' && c != '-' && c != '+' && c != ' ' )
				{
					tempText.deleteCharAt( i );
				}
				else i++;
			}
			return new String( tempText );
		}
		return ss;
	}

	public final void setText(String s)
	{
		text = new StringBuffer( s );
		textLength = text.length();
		showCurrentPage();
	}

	public final void clearDisplay()
	{
		super.setString( "" );
	}

	public String getText()
	{
		saveCurrentPage();
		return text.toString();
	}

	/**
	 * Unlike getText it does not save first, so edits typed since the last save are missing.
	 */
	public final String getFullText()
	{
		return text.toString();
	}

	public final int getPageCount()
	{
		return pageCount;
	}

	public final int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * When the TextBox rejects a size, it retries with half of it, for example 5000, then 2500,
	 * then 1250, and records the first accepted value in maxChars.
	 */
	public final int setMaxSize(int max)
	{
		try
		{
			return maxChars = super.setMaxSize( max );
		}
		catch( Exception ex )
		{
			return maxChars = setMaxSize( max >> 1 );
		}
	}

	public final int getMaxSize()
	{
		return maxChars;
	}

	public static boolean isSelecting()
	{
		return selecting;
	}

	/**
	 * Moves forward one page. A new empty page is counted only when already on the last page. Text
	 * is saved first so the box contents are not lost.
	 */
	public final void addPage()
	{
		saveCurrentPage();
		updatePageCount();

		if( currentPage == pageCount )
			pageCount++;

		currentPage++;
		showCurrentPage();
	}

	/**
	 * Moves back one page without deleting any text; on page 1 it does nothing.
	 */
	public final void removePage()
	{
		if( currentPage != 1 )
		{
			saveCurrentPage();
			updatePageCount();

			currentPage--;

			showCurrentPage();
		}
	}

	public final void setPage(int page)
	{
		saveCurrentPage();
		updatePageCount();
		// Clamps the target, so with 3 pages, 0 becomes 1 and 7 becomes 3.
		if( page < 1 )
			page = 1;
		if( page > pageCount )
			page = pageCount;
		currentPage = page;

		showCurrentPage();
	}

	private int updatePageCount()
	{
		if( pageLength > 0 )
			pageCount = text.length() / pageLength + 1;
		return pageCount;
	}

	/**
	 * With pageLength 100 on page 2 of a 150-character text, it replaces characters 100 to 150
	 * with the box string. If the box now holds 80 characters, text grows to 180. Failures leave
	 * text unchanged.
	 */
	private void saveCurrentPage()
	{
		int pg = TextUtils.min( getOffset( true ), text.length() );
		int spans = TextUtils.min( pg + pageLength, text.length() );

		try
		{
			text.delete( pg, spans ).insert( pg, super.getString() );
		}
		catch( Exception ex )
		{
		}
	}

	private void showCurrentPage()
	{
		// Both bounds are clamped to the text length, so a page beyond the end shows an empty box
		// rather than throwing.
		int pg = TextUtils.min( getOffset( true ), text.length() );
		int spans = TextUtils.min( pg + pageLength, text.length() );

		clearDisplay();
		try
		{
			super.setString( text.toString().substring( pg, spans ) );
		}
		catch( Exception ex )
		{
			super.setString( "" );
		}

		textLength = text.length();
	}

	public final void refreshPage()
	{
		saveCurrentPage();
		updatePageCount();
		showCurrentPage();
	}

	public final void startSelection()
	{
		clearSelection();
		// If the box holds edits that change the length, it saves and redisplays instead of
		// starting, and the caller has to start again.
		if( textLength == computeMergedLength() )
		{
			selectionStart = getCaretPosition() + getOffset( true );
			selecting = true;
			savedLength = textLength;
		}
		else
		{
			refreshPage();
		}
	}

	/**
	 * Runs the same splice as saveCurrentPage on a copy, giving the length text would have after
	 * saving without changing it.
	 */
	private int computeMergedLength()
	{
		StringBuffer tempText = new StringBuffer( text.toString() );
		int pg = TextUtils.min( getOffset( true ), tempText.length() );
		int spans = TextUtils.min( pg + pageLength, tempText.length() );

		try
		{
			tempText.delete( pg, spans ).insert( pg, super.getString() );
		}
		catch( Exception ex )
		{
		}

		return tempText.length();
	}

	private void markSelectionEnd()
	{
		selectionEnd = getCaretPosition() + getOffset( true );
		selecting = false;
	}

	public final void clearSelection()
	{
		selectionStart = 0;
		selectionEnd = 0;
		selecting = false;
	}

	public final void copySelected(boolean saveAsClipboard)
	{
		// Copies only if the merged length still equals the length saved at startSelection.
		// Otherwise it just saves and redisplays. The selection is cleared either way.
		if( savedLength == computeMergedLength() )
		{
			markSelectionEnd();
			String s = getPhoneNumber();
			if( s != null && s.length() > 0 )
			{
				// Bounds are ordered and clamped, so start 30 and end 10 copy characters 10 to 30.
				clipboard = s.substring( TextUtils.max( TextUtils.min( selectionStart, selectionEnd ), 0 ), TextUtils.min( TextUtils.max( selectionStart, selectionEnd ), s.length() ) );
				addToHistory( clipboard, saveAsClipboard );
			}
		}
		else
		{
			refreshPage();
		}
		clearSelection();
	}

	public static void addToHistory(String s, boolean isCopy)
	{
		// Empty or null strings and non-copy calls are ignored; duplicates are appended again.
		if( isCopy && s != null && s.length() > 0 )
		{
			if( history == null )
				history = new Vector( 1 );
			history.addElement( s );
		}
	}

	public final void pasteClipboard(boolean atCurrentPage)
	{
		insertText( clipboard, atCurrentPage );
	}

	public final void insertText(String t, boolean atCurrentPage)
	{
		// On the current page it is caret plus page start, for example caret 5 on page 2 with
		// pageLength 100 gives 105. Otherwise it is page start plus the box length, computed
		// before saving.
		int i = (atCurrentPage? getCaretPosition() : 0) + getOffset( atCurrentPage );
		saveCurrentPage();
		// Empty text or a position at or past the end appends instead of inserting.
		if( i < 0 || text.length() <= 0 || i >= text.length() )
			text.append( t );
		else
			text.insert( i, t );
		updatePageCount();
		showCurrentPage();
		clearSelection();
	}

	public static void clearClipboard()
	{
		clipboard = "";
	}

	private int getOffset(boolean endOfPage)
	{
		// True gives the start of the current page; false adds the number of characters now in the
		// box.
		return pageLength * (currentPage - 1) + (endOfPage? 0 : super.size());
	}

	public final void convertText(boolean orderByChar)
	{
		// l_table is used index-aligned with the 33 letters of toRestore.
		String[] l_table = TextUtils.split("", 33, '\0');

		String toRestore = "\u0430\u0431\u0432\u0433\u0434\u0435\u0437\u0438\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0446\u044b\u044c\u0451\u0436\u0439\u0445\u0447\u0448\u0449\u044a\u044d\u044e\u044f";
		saveCurrentPage();
		if( text == null || text.length() == 0 )
			return;
		if( orderByChar )
		{
			// each letter of toRestore is replaced by the table entry at the same index
			for( int a = 0; a < text.length(); )
			{
				char source = text.charAt( a );
				char sChar = TextUtils.toLower( source );
				// Case is detected by comparing with the lowercase form and is reapplied to the
				// replacement.
				boolean isUpperCase = sChar != source;
				int idx = toRestore.indexOf( sChar );

				if( idx != -1 )
				{
					text.deleteCharAt( a );
					String theString = l_table[ idx ];
					text.insert( a, isUpperCase? theString.toUpperCase() : theString );
					// Skips past the inserted entry so the replacement is not converted again.
					a += theString.length();
				}
				else
					a++;
			}
		}
		else
		{
			// table entries of one or two chars are turned back into the letter of toRestore
			StringBuffer toCompare = new StringBuffer( 0 );

			for( int a = 0; a < text.length(); a++ )
			{
				int index = -1;
				boolean hasPairedChar = false, isUpperCase = false;

				char source, sChar;
				toCompare.setLength( 0 );
				toCompare.append( TextUtils.toLower( text.charAt( a ) ) );
				// At the last character only one character is compared, so only single-character
				// entries can match there.
				if( a < text.length() - 1 )
					toCompare.append( TextUtils.toLower( text.charAt( a + 1 ) ) );
				// The loop does not stop at a match, so the last matching entry in the table wins.
				for( int pass = 0; pass < l_table.length; pass++ )
				{
					if( toCompare.toString().startsWith( l_table[ pass ] ) )
					{
						index = pass;
						hasPairedChar = l_table[ pass ].length() == 2;
						source = text.charAt( a );
						sChar = TextUtils.toLower( source );
						isUpperCase = sChar != source;
					}
				}
				if( index != -1 )
				{
					text.deleteCharAt( a );
					// A two-character match removes both characters before the single letter is
					// inserted.
					if( hasPairedChar )
						text.deleteCharAt( a );

					text.insert( a, isUpperCase? TextUtils.toUpper( toRestore.charAt( index ) ) : toRestore.charAt( index ) );
				}
			}
		}
		showCurrentPage();
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded( "" );
		clipboard = "";
	}

	/**
	 * Empties the shared static state; staticClinitSuperClone sets the clipboard back to an empty
	 * string.
	 */
	public static void staticSuperCleaningRoutine()
	{
		clipboard = null;
		history = null;
		selecting = false;
		visibleMax = 0;
	}
}
