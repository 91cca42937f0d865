package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.MultiME;

public final class BookmarkManager
implements Runnable, CommandListener {
    private Thread  t;
    private Vector  importedBookmarks;
    private List    bookmarkList;
    public  BrowserPage   owner;
    /*********************************************************************/
    private int     pageStart;
    private int     pageEnd;
    private int     numEntries;
    private boolean[] selectedEntries;
    private boolean  cancel;
    /*********************************************************************/
    public  int     addImages; // 0 - not add; 1 - as separate file; 2 - to the single file
    private short[] iconOrdinal;
    public  static boolean pauseThread;
    /*********************************************************************/
    public static Object lock;
    private int     task;
    private byte    retry;
    private final Command okCommand =
            new Command(TextUtils.getString(18), Command.OK, 1);
    private final Command cancelCommand =
            new Command(TextUtils.getString(1), Command.BACK, 0);

    private final Command nextCommand = new Command(TextUtils.getString(382), Command.SCREEN, 0);
    private final Command prevCommand = new Command(TextUtils.getString(383), Command.SCREEN, 0);
	private final Command stopBtn =
			new Command(TextUtils.getString(1), Command.SCREEN, 0);

    static {
      MultiME.classLoaded("g");
      lock = new Object();
    }

    public BookmarkManager(BrowserPage par) {
		owner = par;
    }

    private Vector parseFile(final char[] readedText) throws IOException {
    if ( readedText == null || readedText.length == 0 ) return null;
    int i = 0;
    final int len = readedText.length;
    final Vector resVec = new Vector(0);
    StringBuffer linkAddr = new StringBuffer(0);
    StringBuffer linkName = new StringBuffer(0);
    StringBuffer imageSource = new StringBuffer(0);

    final Integer data4 = new Integer(0);
    final Integer data5 = new Integer(0);
    final Integer data6 = new Integer(0);
    byte[] id = new byte[16];
    byte[] previousId = new byte[16];

    StringBuffer tempSB1 = new StringBuffer(0);
    StringBuffer tempSB2 = new StringBuffer(0);
    Object[] linkArr = new Object[] {
        linkAddr.toString(),
        linkName.toString(),
        null,
        new Integer( 0 ),
        data4,
        data5,
        data6,
        id,
        previousId,
        tempSB1.toString() // path
    };

    boolean inSpeedDials = false;
    while ( i < len ) {
    if (cancel) return null;
         /*****************************************************/
        if ( readedText[i] == '\n' ) {
        if ( linkAddr.length() != 0 || linkName.length() != 0 ) {

        if ( linkArr.length == 10
          && ( (String)linkArr[9] ).length() == 0) linkArr[9] = "/";
        if ( linkArr.length == 10 && inSpeedDials) // drop the path slot
            { final Object[] arr = new Object[9];
              System.arraycopy(linkArr, 0, arr, 0, 9);
              linkArr = arr;
            }
        resVec.addElement(  linkArr );

        linkName.setLength(0);
        linkAddr.setLength(0);
        imageSource.setLength(0);
        tempSB1.setLength(0);
        linkArr = new Object[ inSpeedDials ? 9 : 10];
        linkArr[0] = linkAddr.toString();
        linkArr[1] = linkName.toString();
        linkArr[2] = null;
        linkArr[3] = new Integer( 0 );
        linkArr[4] = data4;
        linkArr[5] = data5;
        linkArr[6] = data6;
        linkArr[7] = id;
        linkArr[8] = previousId;
        if ( linkArr.length == 10 ) linkArr[9] = tempSB1.toString(); // path
      }
      }
         /*****************************************************/
        if ( readedText[i] == '<' ) {
        switch ( readedText[i+1] ) {
         case 'a': case 'A': // bookmark
          if ( readedText[i + 2] == ' ' ) {
          if ( readedText[i+3] != '\n' ) {
            for ( ; readedText[i] != '"'
                    && readedText[i] != '\n' ; i++) ;
            i++;
            for ( ; readedText[i] != '"'
                    && readedText[i] != '\n' ; linkAddr.append( readedText[i++] ))
            ;
            String address = linkAddr.toString();
            linkArr[0]
                  = "op:bkmfolder".equals(address) ?
                    TextUtils.getString( 903 ) :
                    address;
            for ( ; readedText[i] != '>'; i++) ;
            for ( i++ ; readedText[i] != '<'; linkName.append( readedText[i++] ))
            ;
           linkArr[1] = linkName.toString();
          }
          }
          break;
         case 'P': case 'p': // parameter
          if ( matchesTag(readedText, "ar", (i+2))
              ) {
              for (
                  i += 15;
                  !matchesTag(readedText, "val", i)
                   && readedText[i+3] != '\n';
                  i++
                  ) ;
              i+=4;

              for ( ; readedText[i] != '"' && readedText[i] != '\n'; i++) ;
              final StringBuffer typeSB = new StringBuffer();
              for ( ++i;
                      readedText[i] != ':'
                   && readedText[i] != '\n';
                   typeSB.append( readedText[i++] ));

              int bmType = TextUtils.parseNumber( typeSB.toString() );
              if (bmType < 8) bmType += 8;
              linkArr[3] = new Integer( bmType );
              if ( readedText[--i + 1] == ':' ) {
              for ( i += 2; readedText[i] != '"' && readedText[i] != '\n'; tempSB1.append( readedText[i++] ));
              if ( inSpeedDials || tempSB1.length() == 0 ) {
                   inSpeedDials = true;
                   break;
              }
              linkArr[9] = tempSB1.toString();
              } else linkArr[9] = "/";
              {
              if ( FileBrowser.isSpecialEntry( linkArr ) ) {
                   linkArr[3] = new Integer( 12 );
              }
              }
          }
          break;
         case 'D': case 'd': // extra data entry
          if ( matchesTag(readedText, "ata", (i + 2))
              ) {
              for (
                  ;
                 !matchesTag(readedText, "nam", i)
                   && readedText[i+3] != '\n';
                   i++
              ) ;
              for ( i += 4; readedText[i] != '"' && readedText[i] != '\n'; i++) ;
              final StringBuffer dataName = new StringBuffer();
              for ( ; readedText[++i] != '"' && readedText[i] != '\n'; dataName.append( readedText[i] ));
              for ( ; !matchesTag(readedText, "val", i)
                   && readedText[i+3] != '\n';
                i++
                ) ;
              for ( i += 4; readedText[i] != '"' && readedText[i] != '\n'; i++) ;
              final StringBuffer dataValue = new StringBuffer();
              for ( ; readedText[++i] != '"' && readedText[i] != '\n'; dataValue.append( readedText[i] ));

              int slot = Integer.parseInt( dataName.toString().substring(3) );
              switch ( slot ) {
                  case 4: case 5: case 6:
                      linkArr[slot] = new Integer( Integer.parseInt( dataValue.toString() ));
                      break;
                  case 7:
                  case 8:
                      linkArr[slot] = TextUtils.hexToBytes( dataValue.toString() );
                      break;
              }
          }
          break;
         case 'i': case 'I': // image: inline base64 png or file name
          if ( matchesTag(readedText, "mg", (i+2)) ) {
           for (
               ;
              !matchesTag(readedText, "src", i)
                   && readedText[i+3] != '\n';
               i++
            );
           for ( ; readedText[i] != '"' && readedText[i] != '\n'; i++) ;
           for ( ++i; readedText[i] != '"' && readedText[i] != '\n'; imageSource.append( readedText[i++] ));
           final String source = imageSource.toString();

           /************************************/
           if (source != null && source.length() >= 5) {
            showProgress( tempSB2.append( TextUtils.getString(293) ).append( source ).toString() );
            tempSB2.setLength(0);
            if (source.toLowerCase().startsWith( "data:image/png;base64," ) ) {
                try {
                  linkArr[2] = TextUtils.base64Decode( source.substring( 22 ).getBytes() );
                  } catch ( Throwable ignored ) {}
            } else linkArr[2] = (byte[])readFile( tempSB2
                                           .append( owner.getBasePath() )
                                           .append( source )
                                           .toString(), 2 );
            tempSB2.setLength(0);
            showProgress( TextUtils.getString(289) );
            } else linkArr[2] = null; // empty
           }
          break;
        }
        }
        /*****************************************************/
         i++;
        }
		Browser.canvas.hideProgress();
        return resVec;
        }

    private static boolean matchesTag(final char[] arr, final String tag, final int ord) {
    return (
    (
           ( arr[ ord ] == tag.charAt( 0 ))
        || ( arr[ ord] == TextUtils.toUpper(tag.charAt( 0 ) ) )
    )  // tag case may vary
    &&
    (
       ( arr[ ord+1 ] == tag.charAt( 1 ) )
       || ( arr[ ord+1] == TextUtils.toUpper( tag.charAt( 1 )) )
    )
    );
    }

    private Vector toStringBuffer(final Vector entries, final Vector speedDials) {
    if ( entries == null || entries.isEmpty() ) return null;
    final int contentsSize = entries.size();
    final int vecSize = contentsSize +
       ( speedDials != null ?
         speedDials.size() : 0 );
    final Vector resVec = new Vector(0);
    StringBuffer[] htmlText = new StringBuffer[ vecSize + 2 ]; // head and tail kept separately

    htmlText[0] = new StringBuffer(
            "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
          + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
          + "<!--This is generated file from Opera Mini mod v.4.20.\nIt will be read and overwritten.\nDo Not Edit! -->\n"
          + "<TITLE>Bookmarks</TITLE>\n"
          + "<H1>Bookmarks</H1>\n"
          + "<DL><P>\n"
    );
    htmlText[htmlText.length - 1 ] = new StringBuffer().append( "</DL><P>" );
    int imgCounter = 0;
    this.iconOrdinal = new short[ vecSize ];
    try {
    for ( int i = 0; i < vecSize; i++ ) {
         if (cancel) return null;
         htmlText[i + 1] = // DT
         new StringBuffer( "<DT><img src=\"" ); // img line
         Object[] currObj;
         if ( i < contentsSize ) {
            currObj = (Object[]) entries.elementAt(i);
         } else { currObj = (Object[]) speedDials.elementAt((i - contentsSize)); }
         if ( FileBrowser.isSpecialEntry(currObj) ) {
              resVec.addElement( null ); iconOrdinal[i] = 0;
              htmlText[ i + 1].setLength(0);
         } else {
         String bookmarkAddr =
                            !( ((String) currObj[0]).startsWith( "0/")
                            || ((String) currObj[0]).startsWith( "1/")) ?
                                 (String) currObj[0] : ((String) currObj[0]).substring(2);
         final String bookmarkName = (String) currObj[1];
         final byte[] bookmarkThmb = currObj[2] != null && ((byte[]) currObj[2]).length > 0 ?
                                 (byte[]) currObj[2] : null;
         final int    bookmarkType = ((Integer) currObj[3]).intValue();
         final String path         = i < contentsSize ? (String) currObj[9] : "";
         resVec.addElement(  bookmarkThmb);
         if ( bookmarkType == 12 || bookmarkType == 10) { // folders
                  iconOrdinal[i] = 0;
                  bookmarkAddr = "op:bkmfolder";
         } else {
              imgCounter++;
              if ( this.addImages == 1
                 && bookmarkThmb != null ) {
                  htmlText[ i + 1].append( imgCounter )
                                  .append( ".png" );
                   iconOrdinal[i] = (short) imgCounter;
              } else {
              if ( this.addImages == 2
                 && bookmarkThmb != null ) {
                  htmlText[ i + 1 ].append( "data:image/png;base64," )
                                         .append( new String( TextUtils.base64Encode( bookmarkThmb, 0, bookmarkThmb.length ) ));
                   iconOrdinal[i] = 0;
              }
              }
         }

             htmlText[ i + 1 ].append("\" alt=\"\" width=\"12\" height=\"12\" /><A HREF=\"").append(bookmarkAddr)
                              .append("\">").append(bookmarkName)
                              .append("</A><PARAM NAME=\"fav\" VALUE=\"").append(bookmarkType)
                              .append( ':' ).append(path)
                              .append("\">");
             htmlText[i + 1 ].append("<DATA NAME=\"dat4\" VALUE=\"").append(currObj[4]).append("\">");
             htmlText[i + 1 ].append("<DATA NAME=\"dat5\" VALUE=\"").append(currObj[5]).append("\">");
             htmlText[i + 1 ].append("<DATA NAME=\"dat6\" VALUE=\"").append(currObj[6]).append("\">");
             {
             htmlText[i + 1 ].append("<DATA NAME=\"dat7\" VALUE=\"");
             for (int j = 0; currObj[7] != null && j < ((byte[]) currObj[7]).length; j++)
                  {
                  htmlText[i + 1].append( TextUtils.byteToHex( ((byte[])currObj[7])[j] ));
                  }
             htmlText[i + 1 ].append("\">");
             }
             {
             htmlText[i + 1 ].append("<DATA NAME=\"dat8\" VALUE=\"");
             for (int j = 0; currObj[8] != null && j < ((byte[]) currObj[8]).length; j++)
                  {
                  htmlText[i + 1].append( TextUtils.byteToHex( ((byte[])currObj[8])[j] ));
                  }
             htmlText[i + 1 ].append("\">");
             }
             htmlText[i + 1 ].append('\n');
         }
    }
           resVec.addElement( htmlText );
    } catch (Throwable e) { return null; }

    return resVec;
    }

private void exportToHTML(final Vector entries, final Vector speedDials) throws IOException {
       TextUtils.collectGarbage();
	   showProgress( 
		TextUtils.concat(  TextUtils.getString(288),
		TextUtils.getString(289)
	   ));
       final Vector htmlBkmVec =
            toStringBuffer( entries, speedDials );

      if (
        htmlBkmVec == null
        || htmlBkmVec.isEmpty()
        || iconOrdinal == null
        || iconOrdinal.length == 0
      ) {
          Browser.canvas.hideProgress();
          owner.onFailure();
          return;
      }

      final int htmlVecSize = htmlBkmVec.size();
      showProgress( TextUtils.getString(290) );
           final StringBuffer tempSB1 = new StringBuffer(0);

          // last element holds the html text
          if ( writeFile(
                  htmlBkmVec.elementAt( htmlVecSize - 1 ),
                  tempSB1.append( owner.getBasePath() )
                             .append( "bookmark" )
                             .append( ".htm" )
                             .toString(),
                             1
                        ) ) {
              if ( addImages == 1 ) {
              for (int i = 0; i < htmlVecSize - 1; i++) {
                 if (cancel) { Browser.canvas.hideProgress(); owner.onFailure(); return;}			   
                 short imgOrd;
                 if ( (imgOrd
                   = iconOrdinal[i]) != 0 ) {
                     tempSB1.setLength(0);
                     showProgress( tempSB1
                                    .append( TextUtils.getString(291) )
                                    .append( Integer.toString( i + 1 ) )
                                    .append( '/' )
                                    .append( Integer.toString( htmlVecSize - 1) )
                                    .toString()
                             );

                         tempSB1.setLength(0);
                         writeFile(
                              htmlBkmVec.elementAt(i),
                              tempSB1.append( owner.getBasePath() )
                                         .append(imgOrd)
                                         .append(".png")
                                         .toString(),
                                    2
                         );
                 }
              }
              }
              Browser.canvas.setReady(false, Browser.canvas.utilsContainer);
              owner.onSuccess();
              Browser.canvas.setDelay(8200);
      } else { 
                Browser.canvas.setBusy(false, Browser.canvas.utilsContainer);
                owner.onFailure(); 
             }
      Browser.canvas.hideProgress();
   }

    private boolean writeFile(final Object fileArr, final String fullPath, final int format) throws IOException {
    final String file_addr = "file:///"+fullPath;
    final Connection conn_i = TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].openConnection( file_addr );
    final byte[] writeMe;
    final StringBuffer tempSB1 = new StringBuffer(0);
    final StringBuffer tempSB2 = new StringBuffer(0);
      if ( format == 1 ) {
        final StringBuffer[] writeArr = (StringBuffer[]) fileArr;
        final int writeCounter = writeArr.length;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream( baos );
        for (int i = 0; i < writeCounter; i++) {
          tempSB1.setLength(0);
          tempSB2.setLength(0);
          showProgress( tempSB1.append( TextUtils.getString(290) )
                               .append( ( i == 0 || i == writeCounter - 1) ?
                                       ""
                               : tempSB2.append( Integer.toString( i ) ).append('/').append(writeCounter - 2).toString() )
                               .toString()
                      );
          final char[] encodeCArr = writeArr[i].toString().toCharArray();
          /****************************************/
          byte[] encodeMeNow = new byte[ TextUtils.encodeUtf8( encodeCArr, 0, encodeCArr.length, null, 0, true ) ];
           TextUtils.encodeUtf8( encodeCArr, 0, encodeCArr.length, encodeMeNow, 0, false );
           try {
            dos.write( encodeMeNow );
           } catch ( IOException io ) { return false; }
         }
          TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].writeBytes(conn_i, baos.toByteArray());
       } else {
            writeMe = (byte[]) fileArr;
            if (writeMe != null && writeMe.length > 0)
            TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].writeBytes(conn_i, writeMe);
         }
    Browser.canvas.hideProgress();
    return true;
    }

    private void showPage() {
        numEntries
            = importedBookmarks.size();
        this.pageEnd
             = TextUtils.min(this.pageStart + 25, numEntries);
        bookmarkList
            = new List("", List.MULTIPLE);

        final StringBuffer tempSB1 = new StringBuffer();

        for (int i = this.pageStart; i < this.pageEnd; i++) {
        final Object[]  bookmark = (Object[]) importedBookmarks.elementAt(i);
        final String    name     = TextUtils.stripNumericPrefix( (String) bookmark[0], false);
        final String    title    = (String) bookmark[1];
        tempSB1.setLength(0);
        bookmarkList.append(tempSB1.append(title).append(' ').append(name).toString(), null);
        bookmarkList.setSelectedIndex( i - this.pageStart, selectedEntries[i] );
        }
        tempSB1.setLength(0);
        bookmarkList.setTitle( tempSB1.append(this.pageStart + 1 ).append('-')
                                      .append(pageEnd ).append('/')
                                      .append(numEntries ).toString() );
        bookmarkList.addCommand( okCommand );
        bookmarkList.addCommand( cancelCommand );
        if ( pageEnd != numEntries ) bookmarkList.addCommand( nextCommand );
        if ( this.pageStart != 0)    bookmarkList.addCommand( prevCommand );
        bookmarkList.setCommandListener( this );
        TextUtils.showDisplay ( bookmarkList );
   }

   private void fillBookmarkSelection() {
   for (int i = this.pageStart; i < this.pageEnd; i++) {
          final int listIndex = i - this.pageStart;
          selectedEntries[ i ] = bookmarkList.isSelected( listIndex );
   }
   }

   private void importFile(final String path) throws IOException {
    if (!path.toLowerCase().endsWith( ".htm" ) ) return;
    TextUtils.bookmarks.dirty = true;
    TextUtils.bookmarks.readOnly = false;
     /**************************************************/
    final char[] readedText;
    TextUtils.collectGarbage();
    showProgress( TextUtils.concat( TextUtils.getString(288), TextUtils.getString(292) ));
    if (( readedText = (char[])
    readFile(TextUtils.concat(owner.getBasePath(), path), 1)) == null
    )
        { owner.onFailure(); return; }
    if (cancel) {owner.onFailure(); return;} 
	showProgress(TextUtils.getString(289));
    final Vector contents = parseFile( readedText );
    if ( contents == null ) {
        owner.onFailure();
        return;
    }
    saveBookmarks( contents, false );
	Browser.canvas.hideProgress();
    }

   private static Object readFile(
                        final String fullFilePath, final int format) throws IOException
{
    if (fullFilePath == null || fullFilePath.length() < 4) return null;
    final String file_addr = "file:///"+fullFilePath;
    Connection conn_i = TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].openConnection( file_addr );
    if ( !TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].exists(conn_i) ) return null;
    int len = (int) TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].fileSize( conn_i );

    final byte[] readedData = TextUtils.fileSystems[Browser.canvas.utilsContainer.fileSystemIndex].readBytes( conn_i );
    if ( format == 1 ) {
        final char[] charArr = new char[ len ];
        TextUtils.decodeUtf8( readedData, 0, readedData.length, charArr );
        return charArr;
    }

    return readedData;
}

 public static void saveBookmarks(final Vector rows, final boolean overwrite) {
    if (rows == null || rows.isEmpty()) return;
    TextUtils.bookmarks.dirty = true;
    TextUtils.bookmarks.readOnly = false;
    TextUtils.bookmarks.clearPending();
     /**************************************************/
    final StringBuffer tempSB1 = new StringBuffer(0);
      final int len = rows.size();
      /**************************************************/
         if ( !overwrite && !pauseThread ) {
            Object[] row;
                 TextUtils.bookmarks.clearEntries();
                 TextUtils.speedDials.removeAllElements();
                 TextUtils.fillSpeedDials();
                 int speedDialIndex = -1;
                 // entries of length 10 are bookmarks, the rest go to the cached vector
                 for (int i = 0; i < len; i++) {
                    row = (Object[]) rows.elementAt(i);
                    if ( row.length == 10 ) {
                        TextUtils.bookmarks.addEntry( row );
                    } else {
                    TextUtils.speedDials.setElementAt( row, ++speedDialIndex );
                    }
                 }
                 TextUtils.bookmarks.currentPath = "/";
            } else {
            for (int i = 0; i < len; i++) {
                Object[] row = (Object[]) rows.elementAt(i);
                       if ( row.length == 10 ) {
                       if ( pauseThread
                       && !overwrite) {
                            tempSB1.setLength(0);
                            row[9] = tempSB1
                                .append( TextUtils.bookmarks.currentPath )
                                .append( row[9] != null
                                    && ((String) row[9]).length() > 1 ?
                                    ((String) row[9]).substring(1) : ""
                                ).toString();
                            }
                       TextUtils.bookmarks.addEntry( row );
                       }
                }
       }
       FileBrowser.normalizeEntries(TextUtils.bookmarks.getEntries(), false);
       TextUtils.saveList(TextUtils.bookmarks.getEntries(), true);
       TextUtils.saveList(TextUtils.speedDials, true);
       Browser.canvas.utilsContainer.moveSelection(-1, 0);
 }

 	private void showProgress(String status) {
	 Browser.canvas.setBusy( false, Browser.canvas.utilsContainer );
     BookmarkManager.lock = new Object();
	 Browser.canvas.message = status;
	 Browser.canvas.detail = TextUtils.concat( TextUtils.getString(294), "...");
     TextUtils.handleTask(new TaskRunner(99));
     try {
		 synchronized (BookmarkManager.lock) {
			 BookmarkManager.lock.wait(200);
		 }
	 } 
	 catch (Exception ex) {}
     BookmarkManager.lock = null;
	}

    public void releaseLock() {
     try {
		 synchronized (BookmarkManager.lock) {
			 BookmarkManager.lock.notify();
		 }
	 } 
	 catch (Exception ex) {}
    }

     public final void commandAction(final Command command, final Displayable displayable) {
        if ( MultiME.previewCommandAction(this, command, displayable) ) return;
     /**************************************************/
        if ( command == this.okCommand ) {
            fillBookmarkSelection();

            final Vector chosen
                  = new Vector( numEntries );
            for (int i = 0; i < numEntries; i++) {
                   if ( selectedEntries[i] ) {
                        Object[]    entry = TextUtils.newEntry(true);
                        entry[0] = ( (String[]) importedBookmarks.elementAt(i) )[0];
                        entry[1] = ( (String[]) importedBookmarks.elementAt(i) )[1];
                        entry[2] = null;
                        entry[9] = TextUtils.bookmarks.currentPath;
                        chosen.addElement(entry);
                   }
            }

			selectedEntries = null;
            TextUtils.showDisplay( Browser.canvas );
            saveBookmarks( chosen, true );
        } else if ( command == this.cancelCommand ) {
        TextUtils.showDisplay( Browser.canvas );
        } else if ( command == this.nextCommand ) {
            fillBookmarkSelection();
            pageStart += 25;
            showPage();
        } else if ( command == this.prevCommand ) {
            fillBookmarkSelection();
            pageStart -= 25;
            showPage();
        } else if ( command == this.stopBtn ) {
            cancel = true;
			if (t != null) {
			  t.setPriority(Thread.MIN_PRIORITY);
			  t = null;
			}
			TextUtils.showDisplay(Browser.canvas);
        }
     }

    final public void run() {
    /**************************************************/
        try {
         if ( task == 27) { // export
           if ( TextUtils.bookmarks.pasteActive ) {
             exportToHTML(getSelectedEntries(), null);
           } else {
            exportToHTML(
                 TextUtils.bookmarks.getEntries(),
                 TextUtils.speedDials);
           }
           TextUtils.bookmarks.clearPending();
         } else if ( task == 28) { // import
            importFile(owner.importPath);
         }
         } catch (SecurityException sE) { // no permission
             BrowserCanvas.showError(TextUtils.getString(150));
         } catch (Exception e) {
             owner.onFailure();
        } catch (OutOfMemoryError oom) {
            TextUtils.collectGarbage();
         if ((++retry) < 3 && ( 
				(task == 27) || 
				(task == 28 && !pauseThread))) {
				       this.run();
				} else {
				BrowserCanvas.showError(TextUtils.getString(53));
				}
			}
		Browser.canvas.setReady( true, Browser.canvas.utilsContainer );
		Browser.canvas.setStopCommand(stopBtn, null);
		pauseThread = false;
		t = null;
		TextUtils.showDisplay(Browser.canvas);
	}
	/*********************************************************************/

    private Vector getSelectedEntries() {
        final Vector resultVec = new Vector( TextUtils.bookmarks.getEntryCount() );
         for (int i = 0; i < TextUtils.bookmarks.getEntryCount(); i++) {
             final Object[] currEntry =
             (Object[])TextUtils.bookmarks.getEntry( i );
             if ( currEntry != null && TextUtils.bookmarks.pendingItems.contains( currEntry )) {
             if ( !resultVec.contains( currEntry )) resultVec.addElement( currEntry );
             if ( TextUtils.getType(currEntry) == 12) { // folder: add its contents too
             final String virtualSubFolder = TextUtils.concat((String) currEntry[9], (String) currEntry[1] );
                 for (int k = 0; k < TextUtils.bookmarks.getEntryCount(); k++) {
                       Object[] innerEntry = (Object[])TextUtils.bookmarks.getEntry( k );
                       if (((String) innerEntry[9] ).startsWith( virtualSubFolder )
                             && !resultVec.contains( innerEntry )
                         ) {
                         resultVec.addElement( innerEntry );
                       }
                 }
            }
        }
        }
        return resultVec;
    }

    public final void startTask(int param) {
	if (t == null) {
        task = param;
		Browser.canvas.setStopCommand(stopBtn, this);
		t = TextUtils.handleTask(this);
	}
	}

   public static void staticClinitSuperClone() {MultiME.classLoaded("g"); lock = new Object();}

   public static void staticSuperCleaningRoutine(){pauseThread = false; lock = null;}

}
