/*
 * Builds an implicit List screen of strings and keeps the editor, caption, flags and listener it
 * was built with, so a command handler can read them back. createList is the entry point. It adds
 * each item trimmed to maxItemLength, chooses commands from ScreenManager.commands by allowSelect
 * and by whether the list is empty, registers the screen, then shows it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

import multime.MultiME;

public final class ItemList extends List
{
	public Vector items;
	public int titleCode;
	public boolean singleChoice;
	public boolean allowSelect;
	public boolean useEllipsis;
	public String caption;
	public PagedTextBox editor;
	public CommandListener commandListener;
	/**
	 * Character limit for a displayed item: 32 after class load or staticClinitSuperClone, and 0
	 * after staticSuperCleaningRoutine.
	 */
	public static int maxItemLength;

	static
	{
		MultiME.classLoaded( "" );
		maxItemLength = 32;
	}

	public ItemList(int titleCode, int type, Vector items, PagedTextBox editor, String caption, boolean singleChoice, boolean allowSelect, boolean useEllipsis, CommandListener commandListener)
	{
		super( TextUtils.getString( titleCode ), type );
		this.titleCode = titleCode;
		this.items = items;
		this.editor = editor;
		this.caption = caption;
		this.singleChoice = singleChoice;
		this.allowSelect = allowSelect;
		this.useEllipsis = useEllipsis;
		this.commandListener = commandListener;
	}

	public static List createList(int titleCode, Vector items, PagedTextBox editor, String caption, boolean singleChoice, int selectedCount, boolean allowSelect, boolean useEllipsis, CommandListener commandListener)
	{
		ItemList il = new ItemList( titleCode, List.IMPLICIT, items, editor, caption, singleChoice, allowSelect, useEllipsis, commandListener );
		if( items != null )
		{
			String item;
			for( int a = 0; a < items.size(); a++ )
			{
				item = (String) items.elementAt( a );
				// With useEllipsis, an item longer than 32 characters keeps its first 32 plus
				// "...", so a 40-character item becomes 35 characters, while shorter ones pass
				// unchanged. Without it, every item goes through TextUtils.shorten.
				item = useEllipsis && item.length() > maxItemLength ? TextUtils.concat( item.substring( 0, maxItemLength ), "..." ) : !useEllipsis ? TextUtils.shorten( item, maxItemLength ) : item;
				il.append( item, null );
			}
			// When allowSelect is false and items exist, command 9 is also made the select
			// command, so choosing an entry fires it.
			if( !allowSelect && !items.isEmpty() )
			{
				il.addCommand( ScreenManager.commands[ 9 ] );
				il.setSelectCommand( ScreenManager.commands[ 9 ] );
			}
			if( allowSelect )
			{
				il.addCommand( ScreenManager.commands[ ScreenManager.SET_COMMAND ] );
				if( !items.isEmpty() )
				{
					il.addCommand( ScreenManager.commands[ 29 ] );
				}
			}
			// Command 26 needs at least one entry; command 12 below is added even when items is
			// null or empty.
			if( !items.isEmpty() )
			{
				il.addCommand( ScreenManager.commands[ 26 ] );
			}
		}
		il.addCommand( ScreenManager.commands[ 12 ] );
		ScreenManager.registerScreen( il );
		// Only an index strictly between 0 and the list size is applied, so 0, negatives and
		// out-of-range values leave the default selection.
		if( selectedCount > 0 && selectedCount < il.size() )
			il.setSelectedIndex( selectedCount, true );
		il.setCommandListener( commandListener );
		TextUtils.showDisplay( il );
		return il;
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded( "" );
		maxItemLength = 32;
	}

	public static void staticSuperCleaningRoutine()
	{
		maxItemLength = 0;
	}
}
