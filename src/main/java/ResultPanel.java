import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
*****************************************************************************************
* Mission result panel: score and bonus animation.
*****************************************************************************************
*/
public class ResultPanel
{
// constants ---------------------------------------------------------------------------
private static final int [][] rewardTable =                      // two rows of three values
{
	{0,0,2},
	{0,23,500}
};

// item slots with X or Y below 0 aren't visible
private static int [][] itemSlots =                            // six information slots
{
	// X, Y, start value
	{1,12,0},                           // score
	{124,5,1},                          // current stage number
	{157,5,0},                          // lives, raised on score thresholds
	{-1,-1,0},                          // hits (not visible)
	{-1,-1,0},                          // kills (not visible)
	{-1,-1,0},
};

/**
 * addScore tests one entry per call. After the last entry no further call adds a life.
 */
private static final int [] scoreThresholds =                    // score needed for the next extra life
{
	5000,                               // first award
	12000,                              // second award
	20000,                              // third award
	32000,                              // fourth award
	45000,                              // fifth award
	58000,                              // sixth award
	70000,                              // seventh award
	85000,                              // eighth award
	100000                              // ninth award
};
// entries of 6: X, Y, source X, source Y, width, height (bitmap)
// entries of 3: X, Y, slot index (target value)
// entries of 4: X, Y, slot index, multiplier (value animated into the target)
private static final int [][][] panelLayout =                    // animation sequence data
{
	{   // row 1: background
		{59,59,1,31,59,17},
	},
	{   // row 2
		{66,84,60,31,11,16},
		{86,85,62,49,7,7},
		{100,84,3,8},                   // value of slot 3, animated
	},
	{   // row 3
		{66,105,87,31,15,16},
		{86,107,62,49,7,7},
		{100,107,4,15},                 // value of slot 4, animated
	},
	{   // row 4: target value
		{74,133,0},                     // value of slot 0
	},
};

// variables ---------------------------------------------------------------------------
private static int thresholdIndex = 0;                           // step #x in scoreThresholds
/**
 * Sized from itemSlots in the static initializer, with one value per slot.
 */
private static int [] slotValues;                                // actual numbers
/**
 * Five rows of {layout row, layout column, remaining value}. resetAnimation sets every field to
 * -1, and phase 3 stops at the first row whose value is -1, so fewer than five type-4 layout
 * entries must exist.
 */
private static int [][] slotState;                               // bonus animation states/slot
/**
 * {layout row, layout column, running value} of the single type-3 entry that receives the animated
 * values.
 */
private static int [] selectedSlot = new int[3];                 // target of the bonus animation
private static int pendingCount = 0;                             // number of deferred animations
private static int phase = 0;                                    // current step number
private static int layoutRow = 0;                                // current layout row or deferred animation
private static int tick = 0;                                     // animation counter

private static int targetWidth = 100;                            // animation end size
private static int targetHeight = 120;
private static int boxWidth = 0;                                 // current box size
private static int boxHeight = 0;
private static int borderWidth = 1;                              // border is always black

// constructor -------------------------------------------------------------------------
/**
 * Private constructor.
 */
private ResultPanel()
{
}

// interface ---------------------------------------------------------------------------
public static int getSlotValue(int slot)
{
	// An index past the end returns the -999 marker instead of throwing.
	if (slot < slotValues.length) return slotValues[slot];
	return -999;
}

/**
 * Restores the start values from column 2 of itemSlots and begins stage 0.
 */
public static void reset()
{
	for (int i=0; i<itemSlots.length; i++)
	{
		slotValues[i] = itemSlots[i][2];
	}

	thresholdIndex = 0;
	startStage(0);
}

public static void addScore(int scoreInc)
{
	slotValues[0] += scoreInc;                                       // update total score

	// Only one threshold is checked per call, so an increment that crosses two thresholds adds
	// one life.
	if (thresholdIndex < scoreThresholds.length && slotValues[0] >= scoreThresholds[thresholdIndex])
	{
		addLife();

		thresholdIndex++;                                              // next threshold
	}
}

public static void startStage(int stage)
{
	slotValues[4] = 0;                                               // kills=0
	slotValues[3] = 0;                                               // hits=0
	phase = 0;
	slotValues[1] = stage;                                           // stages
}

public static void addLife()
{
	// Raises the value only while it is 9 or less, so it never passes 10.
	if (slotValues[2] <= 9)
	{
		slotValues[2]++;
	}
}

public static void setLives(int newValue)
{
	// Bypasses the cap of 10 used by addLife.
	slotValues[2] = newValue;
}

public static void countHit()
{
	slotValues[3]++;
}

public static void countKill()
{
	slotValues[4]++;
}

public static int rankScore(HighScoreTable highScoreTable)
{
	return highScoreTable.insertScore(slotValues[0]);
}

public static void drawSlots(Graphics g, Image panel)
{
	final int sprWidth = 8,                                        // digit size
	          sprHeight = 10;

	// Slot 0 takes its digits from source y 93, and all other slots take theirs from y 103.
	for (int i=0; i<slotValues.length; i++)
	{
		if (itemSlots[i][0] >= 0 && itemSlots[i][1] >= 0)            // only if visible
		{
			if (i == 0) // score
			{
				GfxUtil.drawNumber(g,panel,slotValues[i],itemSlots[i][0],itemSlots[i][1],0, 93,sprWidth,sprHeight);
			}
			else
			{
				GfxUtil.drawNumber(g,panel,slotValues[i],itemSlots[i][0],itemSlots[i][1],0,103,sprWidth,sprHeight);
			}
		}
	}
}

// panel animation ---------------------------------------------------------------------
private static void resetAnimation()
{
	for (int i=0;i<slotState.length;i++)
	{
		for (int j=0;j<slotState[i].length;j++)
		{
			slotState[i][j] = -1;
		}
	}

	for (int i=0;i<selectedSlot.length;i++)
	{
		selectedSlot[i] = -1;
	}

	phase = 0;
	layoutRow = 0;
	pendingCount = 0;
	tick = 0;
}

/**
* Animate result panel and apply it to the item values.
* @param g graphics context
* @param background image with layout elements
* @return true if animation completed (rewards have been applied to values), false otherwise
*/
public static boolean animatePanel(Graphics g, Image background)
{
	// Called once per frame. Phases are: 0 grow box, 1 draw rows, 2 pause, 3 count down, 4 pause,
	// 5 shrink box. Returns true only on the frame the box has fully shrunk.
	switch (phase)
	{
		case 0:                                                        // draw frame
		{
			// Centres the box on the screen, and the clip keeps drawing inside it.
			final int ofsX = (GameConfig.screenWidth-boxWidth)/2;
			final int ofsY = (GameConfig.screenHeight-boxHeight)/2;
			g.setClip(ofsX,ofsY, boxWidth,boxHeight);

			// each step is black frame around white paper
			if (borderWidth > 0)
			{
				g.setColor(0x00000000);
				g.fillRect(ofsX,ofsY, boxWidth,boxHeight);
			}

			g.setColor(0x00FFFFFF);
			g.fillRect(ofsX+borderWidth,ofsY+borderWidth, boxWidth-2*borderWidth, boxHeight-2*borderWidth);

			// advance animation
			if (boxWidth >= targetWidth && boxHeight >= targetHeight)   // reached end of animation
			{
				// Sets every animation state to -1, which gives phase 3 its end marker. It also
				// zeroes phase, and the next step raises it to 1.
				resetAnimation();

				phase++;                                                  // switch to next step
				layoutRow = 0;
				tick = 0;
			}
			else
			{
				// Grows by 2 per frame and clamps at the target. From 0 to 100x120 this takes 60
				// frames, and the width stops at 100 after 50.
				boxWidth += 2;                                            // advance animations
				if (boxWidth > targetWidth) boxWidth = targetWidth;

				boxHeight += 2;
				if (boxHeight > targetHeight) boxHeight = targetHeight;
			}
		}
		break;

		case 1:                                                          // draw regular elements
		{
			// tick counts 0 to 10 first, so a row is drawn on every 12th call.
			if (tick > 10)                                                 // pause between rows
			{
				tick = 0;

				// After the last row, one more pause passes before phase 2.
				if (layoutRow < panelLayout.length)                          // not at last animation step?
				{
					for (int j=0; j<panelLayout[layoutRow].length; j++)
					{
						// The entry length picks the action: 6 draws a bitmap, 3 draws the target
						// value, 4 draws a deferred value.
						final int type = panelLayout[layoutRow][j].length;   // determine action

						if (type == 6)                                       // define: draw bitmap
						{
							GfxUtil.drawImageClip(g,background,
							                      panelLayout[layoutRow][j][0],panelLayout[layoutRow][j][1],
							                      panelLayout[layoutRow][j][2],panelLayout[layoutRow][j][3],
							                      panelLayout[layoutRow][j][4],panelLayout[layoutRow][j][5]);
						}

						if (type == 3 || type == 4)                          // define: draw numbers,
						{                                                    // type 4 is animated
							GfxUtil.drawColoredString(g,""+slotValues[panelLayout[layoutRow][j][2]],
							                          panelLayout[layoutRow][j][0],panelLayout[layoutRow][j][1], 0);

							if (type == 4)                                      // defer, store info for later
							{
								// Stores the position and current value for counting down in phase
								// 3.
								slotState[pendingCount][0] = layoutRow;           // .. deferred animation
								slotState[pendingCount][1] = j;
								slotState[pendingCount][2] = slotValues[panelLayout[layoutRow][j][2]];
								pendingCount++;
							}

							// Only one target is kept, so a later type-3 entry would replace an
							// earlier one.
							if (type == 3)                                      // target of the animated values
							{
								selectedSlot[0] = layoutRow;
								selectedSlot[1] = j;
								selectedSlot[2] = slotValues[panelLayout[layoutRow][j][2]];
							}
						}
					}

					layoutRow++;                                               // next row
				}
				else
				{
					layoutRow = 0;
					phase++;                                                   // process deferred animations
				}
			}
			else
			{
				tick++;
			}
		}
		break;

		case 2:
			if (tick > 100)                                                // second pause
			{
				tick = 0;
				phase++;
			}
			else
			{
				tick++;
			}
		break;

		case 3:                                                           // animate numbers
		{
			// Here layoutRow indexes slotState, not panelLayout. It was reset to 0 when phase 1
			// ended.
			final int [] slot = panelLayout[ slotState[layoutRow][0] ][ slotState[layoutRow][1] ];
			// Both animated slots start at 0, so the step is always 1. For example, 7 hits with
			// multiplier 8 take 7 frames and add 56 to the target.
			int valueStep = itemSlots[ slot[2] ][2] / 10;                   // a tenth of the slot's start value

			if (valueStep == 0)                                             // minimum step is 1
			{
				valueStep = 1;
			}

			slotState[layoutRow][2] -= valueStep;

			if (slotState[layoutRow][2] <= 0)
			{
				// An overshoot shrinks the step to the true remainder: 2 left with step 5 gives
				// -3, so the step becomes 2. A value that starts at 0 gives a step of 0, so the
				// target is unchanged.
				valueStep += slotState[layoutRow][2];                        // add leftover value
				slotState[layoutRow][2] = 0;
			}

			// Column 3 of the layout entry is the multiplier per unit: 8 per hit and 15 per kill.
			selectedSlot[2] += valueStep * slot[3];

			// charSpacing is shared by all GfxUtil text, so it must be put back to 5 after this
			// string.
			GfxUtil.charSpacing = 3;                                       // smaller char spacing
			GfxUtil.drawBoxedString(g,""+slotState[layoutRow][2],slot[0],slot[1], 0,0x00FFFFFF);
			GfxUtil.charSpacing = 5;                                       // restore

			GfxUtil.drawBoxedString(g,""+selectedSlot[2],                  // draw target value
			                        panelLayout[selectedSlot[0]][selectedSlot[1]][0],panelLayout[selectedSlot[0]][selectedSlot[1]][1],0,0x00FFFFFF);

			if (slotState[layoutRow][2] == 0)                              // done?
			{
				layoutRow++;

				// Row layoutRow+1 holds -1 when no deferred animation is left.
				if (slotState[layoutRow][2] == -1)                           // all done?
				{
					phase++;
				}
			}
		}
		break;

		case 4:
			if (tick > 200)                                                // double pause
			{
				tick = 0;
				phase++;
			}
			else
			{
				tick++;
			}
		break;

		case 5:
		{
			final int ofsX = (GameConfig.screenWidth-boxWidth)/2;
			final int ofsY = (GameConfig.screenHeight-boxHeight)/2;
			g.setClip(ofsX,ofsY, boxWidth,boxHeight);

			// each step is black frame around white paper
			if (borderWidth > 0)
			{
				g.setColor(0x00000000);
				g.fillRect(ofsX,ofsY, boxWidth,boxHeight);
			}

			g.setColor(0x00FFFFFF);
			g.fillRect(ofsX+borderWidth,ofsY+borderWidth, boxWidth-2*borderWidth,boxHeight-2*borderWidth);

			// The target value is written back only once both sides reach 0. Shrinking by 4 takes
			// 30 frames from 100x120.
			if (boxWidth <= 0 && boxHeight <= 0)
			{
				// Stores the counted total into the slot named by the type-3 entry, which is slot
				// 0, the score.
				slotValues[panelLayout[selectedSlot[0]][selectedSlot[1]][2]] = selectedSlot[2];

				return true;                                                 // finished
			}
			else
			{
				boxWidth -= 4;                                              // advance animations
				if (boxWidth < 0) boxWidth = 0;

				boxHeight -= 4;
				if (boxHeight < 0) boxHeight = 0;
				return false;
			}
		}
	}

	// Phases other than 5 never report completion.
	return false;
}

// initializer ----------------------------------------------------------------------------
static
{
	slotValues = new int[itemSlots.length];                        // arrays
	slotState = new int[5][];

	for (int i=0; i<slotState.length; i++)
	{
		slotState[i] = new int[3];                                   // defined below
	}

	// slotState[0] = layout definition row
	// slotState[1] = layout definition column
	// slotState[2] = temporary value for animation
}
}
