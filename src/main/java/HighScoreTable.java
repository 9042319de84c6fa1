import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
*****************************************************************************************
* Display the high score table.
* Also gets player name when player gets into the high score table.
*****************************************************************************************
*/
public class HighScoreTable
{
// constants etc -----------------------------------------------------------------------
private static final int ENTRY_CANCEL = 26;                      // grid index of the delete key
/**
 * A key index is col + row*7, so 26 and 27 are the '-' and '=' cells of the last grid row. They
 * work as delete and OK.
 */
private static final int ENTRY_OK = 27;                          // grid index of the OK key

private static final int FONT_Y_OFFSET = 41;                     // font position in the image
private static final int FONT_SPACING = 10;
private static final int FONT_WIDTH = 9;
private static final int FONT_HEIGHT = 10;

private static char [][] letterGrid =
{
	{'A', 'B', 'C', 'D', 'E', 'F', 'G',},
	{'H', 'I', 'J', 'K', 'L', 'M', 'N',},
	{'O', 'P', 'Q', 'R', 'S', 'T', 'U',},
	{'V', 'W', 'X', 'Y', 'Z', '-', '=',},
};

// variables ---------------------------------------------------------------------------
private String nameInput = "";
/**
 * Five entries sorted highest first. Names are kept at four characters because saveScores writes
 * exactly four.
 */
private String [] names = new String[5];
private int [] scores = new int[5];
/**
 * Set by insertScore. drawNameEntry, handleKey OK and clearEntry index names and scores with it,
 * so they must run before drawTable sets it back to -1.
 */
private int selectedRow = -1;                                    // row of new score
private boolean redrawPending = true;
private int lastInserted = -1;
private boolean fullRedrawNeeded = true;
private boolean cursorDirty = true;
private int cursorCol = 0;
private int cursorRow = 0;
private int prevCol = 0;
private int prevRow = 0;
private int entryCount = 5;

// constructor -------------------------------------------------------------------------
/**
* Initialize an empty high score table.
*/
public HighScoreTable()
{
	for (int i = 0; i < entryCount; i++)
	{
		// Four spaces mark an empty name, and drawTable draws placeholders for it.
		names[i] = "    ";
		scores[i] = 0;
	}
}

// interface ---------------------------------------------------------------------------
/**
* Insert new highscore into table (won't be saved until player has entered name).
* @param newScore
* @return table position of new score or -1 if score is too low to be inserted
*/
public int insertScore(int newScore)
{
	for (int i=0; i<entryCount; i++)
	{
		// Strictly greater, so a tie goes below the existing entry and 0 never enters an empty
		// table.
		if (newScore > scores[i])
		{
			// free up a row
			for (int j=entryCount-1; j>i; j--)
			{
				names[j] = names[j-1];
				scores[j] = scores[j-1];
			}

			//reset values for the new score
			names[i] = nameInput;
			scores[i] = newScore;
			selectedRow = i;
			return i;
		}
	}
	return -1;
}

// gfx ---------------------------------------------------------------------------------
public void drawTable(Graphics g, Image button)
{
	g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	g.setColor(0,0,0);
	g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

	GfxUtil.drawImageClip(g, button, 78, 50,    58, 13, 30, 13);
	GfxUtil.drawImageClip(g, button, 34, 70,    0, 28,  23, 13);
	GfxUtil.drawImageClip(g, button, 78, 70,    23, 28, 23, 13);
	GfxUtil.drawImageClip(g, button, 122, 70,   46, 28, 23, 13);
	GfxUtil.drawImageClip(g, button, 43, 88,    77, 27, 8,  62);

	for (int i=0; i<entryCount; i++)
	{
		// Rows are 12 pixels apart, starting at y 90.
		int line = i * 12;

		if (i == selectedRow)
		{
			g.setClip(0, (90 + line)-1, GameConfig.screenWidth, 12);
			g.setColor(0xCC0000);
			g.fillRect(0, (90 + line)-1, GameConfig.screenWidth, 12);

			GfxUtil.drawNumber(g, button, i+1,  43, 90 + line, 0, 80, 7, 10);
		}

		// score
		GfxUtil.drawNumber(g, button, scores[i],  118, 90 + line, 0, 80, 7, 10);

		// player name
		if (names[i].equals("    "))
		{
			int pixPos = 69;

			for (int j=0; j<4; j+=1)
			{
				GfxUtil.drawImageClip(g, button, pixPos, 90 + line, 63, 71, 9, 9);
				pixPos += FONT_SPACING;
			}
		}
		else
		{
			GfxUtil.drawBitmapText(g, button,  57, 90 + line, 0, 41, names[i]);
		}
	}

	// The new row is highlighted only on the first draw after an insert.
	selectedRow = -1;
}

public void drawNameEntry(Graphics g, Image button)
{
	final int xOfs = 58,
	          yOfs = 109;

	// Cleared here and set again only by OK or clearEntry, so the background is drawn once per
	// entry.
	if (fullRedrawNeeded == true)
	{
		fullRedrawNeeded = false;

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		// row 1: new high score
		GfxUtil.drawImageClip(g, button, 43, 65, 0, 0, 90, 12);

		// row 2: enter your name + item label
		GfxUtil.drawImageClip(g, button, 43, 77, 0, 12, 57, 16);

		// score value
		GfxUtil.drawNumber(g, button, scores[selectedRow], 76, 50, 0, 80, 7, 10);

		// player name (bitmap font)
		GfxUtil.drawBitmapText(g, button, 59, 98, 0, FONT_Y_OFFSET, nameInput);

		// keyboard letters
		GfxUtil.drawImageClip(g, button, 59, 110, 0, FONT_Y_OFFSET, 62, 39);

		// mark first cursor position
		g.setColor(0xFF0000);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawRect(xOfs+cursorCol*FONT_WIDTH, yOfs+cursorRow*FONT_HEIGHT, FONT_WIDTH, FONT_HEIGHT);
	}

	if (cursorDirty == true)
	{
		cursorDirty = false;

		// name entered so far
		g.setColor(0x00000000);
		g.setClip(59, 98, 60, 10);
		g.fillRect(59, 98, 60, 10);
		GfxUtil.drawBitmapText(g, button, 59, 98, 0, FONT_Y_OFFSET, nameInput);

		// last cursor position
		g.setColor(0);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Erases the old cursor by drawing it black. prevCol and prevRow must hold the old
		// position.
		g.drawRect(xOfs+(prevCol*FONT_WIDTH), yOfs+(prevRow*FONT_HEIGHT), FONT_WIDTH, FONT_HEIGHT);

		// next cursor position
		g.setColor(255,0,0);
		g.drawRect(xOfs+(cursorCol*FONT_WIDTH), yOfs+(cursorRow*FONT_HEIGHT), FONT_WIDTH, FONT_HEIGHT);
	}
}

// input -------------------------------------------------------------------------------
public void moveCursorUp()
{
	cursorDirty = true;

	prevRow = cursorRow;
	prevCol = cursorCol;
	// Up and down wrap around the four rows.
	cursorRow--;

	if (cursorRow < 0)
	{
		cursorRow = letterGrid.length-1;
	}
}

public void moveCursorDown()
{
	cursorDirty = true;

	prevRow = cursorRow;
	prevCol = cursorCol;
	cursorRow++;

	if (cursorRow > letterGrid.length-1)
	{
		cursorRow = 0;
	}
}

public void moveCursorLeft()
{
	// Left stops at 'A' and wraps to the end of the previous row.
	if (cursorCol > 0 || cursorRow > 0)                          // not first char?
	{
		cursorDirty = true;

		prevRow = cursorRow;
		prevCol = cursorCol;
		cursorCol--;

		if (cursorCol < 0)                                           // beginning of row?
		{
			cursorCol = letterGrid[prevRow].length-1;                  // jump to end of prev row
			cursorRow--;
		}
	}
}

public void moveCursorRight()
{
	// Right stops at the last key and wraps to the start of the next row.
	if (cursorCol < letterGrid[cursorRow].length-1 ||              // ..and not last char
	    cursorRow < letterGrid.length-1)
	{
		cursorDirty = true;

		prevRow = cursorRow;
		prevCol = cursorCol;
		cursorCol++;

		if (cursorCol > letterGrid[prevRow].length-1)                // end of row?
		{
			cursorCol = 0;                                             // jump to beginning of next row
			cursorRow++;
		}
	}
}

public boolean handleKey()
{
	boolean disableInput = false;
	cursorDirty = true;

	// process input
	switch (cursorCol + cursorRow*letterGrid[cursorRow].length)  // index of the key under the cursor
	{
		case ENTRY_CANCEL:
			if (nameInput.length() > 0)
			{
				nameInput = nameInput.substring(0,nameInput.length()-1);            //delete the last character
			}
			break;

		case ENTRY_OK:
			names[selectedRow] = nameInput;
			// Padding to four characters keeps charAt in saveScores in range.
			while (names[selectedRow].length() < 4)
				names[selectedRow] += " ";
			disableInput = true;
			fullRedrawNeeded = true;
			break;

		default:
			// At most four letters. A further letter replaces the fourth.
			if (nameInput.length() < 4)
			{
				nameInput += letterGrid[cursorRow][cursorCol];                   //let's add a character according to the cursor position
			}
			else
			{
				nameInput = nameInput.substring(0,3) + letterGrid[cursorRow][cursorCol];
			}

			// After the fourth letter the cursor jumps to OK at column 6 of row 3.
			if (nameInput.length() == 4)
			{
				prevCol = cursorCol;
				prevRow = cursorRow;

				cursorCol = letterGrid[prevRow].length-1;                        // jump to OK key
				cursorRow = letterGrid.length - 1;
			}
	}

	return disableInput;
}

public void clearEntry()
{
	names[selectedRow] = "    ";
	fullRedrawNeeded = true;
	selectedRow = -1;
}

/**
 * Record layout is one int setting, then per entry four chars and an int: 4 + 5*(8+4) = 64 bytes.
 */
public void saveScores(String filename)                          // saves the high scores to the specified file
{
	final int REC_NUM = 1;

	// stream for the saved data
	ByteArrayOutputStream bas = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bas);

	//Write the settings to the Record
	try { dos.writeInt(SettingsScreen.optionValues[0]); } catch (Exception e) {System.out.println("save error " + e.getMessage());}

	// score list
	for (int i=0; i<entryCount; i++)
	{
		try
		{
			for (int j=0; j<4; j++) dos.writeChar(names[i].charAt(j));
			dos.writeInt(scores[i]);
		}
		catch (Exception e) {System.out.println(e.getMessage());}
	}

	//Write the score data to the Record
	try
	{
		RecordStore rs = RecordStore.openRecordStore(filename, true);

		try
		{
			// The first record added to a new store gets id 1, which is the id that setRecord and
			// loadScores use.
			if (rs.getNumRecords() < 1)
			{
				rs.addRecord(bas.toByteArray(), 0, bas.size());            //Store the score in the Record Store
			}
			else
			{
				rs.setRecord( REC_NUM, bas.toByteArray(), 0, bas.size());  //Overwrite the score in the Record Store
			}
		}
		finally
		{
			rs.closeRecordStore();
		}
	}
	catch (Exception e) {System.out.println(e.getMessage());}
}

public void loadScores(String filename)                          // loads the high scores from the specified file
{
	final int REC_NUM = 1;

	RecordStore mgr;
	byte [] data = null;
	int dataLen = -1;
	int j;

	try
	{
		//Read the data from the RecordStore
		mgr = RecordStore.openRecordStore(filename, true);

		if (mgr.getNumRecords() < 1)                                   // no records?
		{
			data = null;
			dataLen = -1;
		}
		else
		{
			dataLen = mgr.getRecordSize(REC_NUM);                        //Size of the stored record
			data = new byte[dataLen];                                    //Intializes data and sets it to the correct length
			mgr.getRecord(REC_NUM, data, 0);                             //Read the settings and scores
		}

		mgr.closeRecordStore();
	}
	catch (Exception e) {System.out.println(e.getMessage());}

	// if valid data, store settings
	if (dataLen > 0)
	{
		//Read the settings
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		// Reads in the same order saveScores writes.
		DataInputStream dis = new DataInputStream(bis);

		try { SettingsScreen.optionValues[0] = dis.readInt(); } catch (Exception e) {System.out.println("read error" + e.getMessage());}

		for (int i=0; i<entryCount; i++)                             // read score hiscores
		{
			try
			{
				names[i] = "";
				for (j=0; j<4; j++) names[i] += dis.readChar();
				scores[i] = dis.readInt();
			}
			catch (Exception e) {System.out.println(e.getMessage());}
		}
	}

	// An empty table gets one default entry: NOVA with 1000 points.
	if (scores[0] == 0)
	{
		names[0] = "NOVA";
		scores[0] = 1000;
	}
}
}
