/*
 * Draws a paged text list with a scroll bar and arrows (paint), or the same items as a slow upward
 * crawl (animate). Page, selection, timer and redraw flag are static and shared by every instance.
 * setItems resets them, scrollUp and scrollDown only move them, and paint clamps them. firstIndex
 * counts pages in paint but items in animate.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollMenu
{
	public int height = 0;
	public int width = 0;
	public String[] items;
	public static int paddingX = 0;
	public static int paddingY = 0;
	public static int itemHeight = 18;
	public static int itemGap = 2;
	public static int textColor = 16252698;
	public static boolean needsRedraw = true;
	public static int scrollBarWidth = 9;
	public static int scrollBarColor = 16252698;
	public static int arrowColor = 16739852;
	public static int arrowSize = 4;
	public static int topMargin = 0 - itemHeight;
	public static int firstIndex = 0;
	public static int selectedIndex = 0;
	public static int animTimer = 0;
	public static boolean animDone = false;
	public int scrollOffset = this.height / 2;
	
	public ScrollMenu(int w, int h)
	{
		this.width = w;
		this.height = h;
	}
	
	private void reset()
	{
		needsRedraw = true;
		firstIndex = 0;
		selectedIndex = 0;
		animTimer = 0;
		animDone = false;
		scrollOffset = this.height / 2;
	}

	public void setItems(String[] items)
	{
		this.reset();
		this.items = items;
	}

	/**
	 * Moves one page and asks for a redraw; paint clamps the indices.
	 */
	public static void scrollDown()
	{
		needsRedraw = true;
		firstIndex = firstIndex + 1;
		selectedIndex = selectedIndex + 1;
	}

	public static void scrollUp()
	{
		needsRedraw = true;
		firstIndex = firstIndex - 1;
		selectedIndex = selectedIndex - 1;
	}

	public void paint(Graphics g)
	{
		if (!needsRedraw)
		{
			return;
		}
		needsRedraw = false;
		g.setFont(Font.getFont(0, 0, 8));
		int paddingNum = itemHeight + itemGap;
		// Rows per page and page count: height 100 and paddingY 0 give 5 rows, and 12 items give 3
		// pages with a 27-pixel thumb.
		int screenNum = (this.height - paddingY) / paddingNum;
		int screenN = items.length % screenNum == 0 ? items.length / screenNum : items.length / screenNum + 1;
		if (firstIndex > screenN - 1)
		{
			firstIndex = screenN - 1;
		}
		else if (firstIndex < 0)
		{
			firstIndex = 0;
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.width, this.height);
		g.setColor(255, 0, 0);
		g.fillRect(this.width - scrollBarWidth - 1, arrowSize + 4, scrollBarWidth, this.height - 2 * arrowSize - 8);
		g.setColor(scrollBarColor);
		int tempHeight = (this.height - 2 * arrowSize - 8 - 1) / screenN;
		if (selectedIndex > screenN - 1)
		{
			selectedIndex = screenN - 1;
		}
		else if (selectedIndex < 0)
		{
			selectedIndex = 0;
		}
		g.fillRect(this.width - scrollBarWidth, arrowSize + 4 + 1 + selectedIndex * tempHeight, scrollBarWidth - 2, tempHeight);
		// Arrows show only when another page exists in that direction.
		if (selectedIndex != 0)
		{
			drawArrow(g, this.width - scrollBarWidth - 1, 1, 0, arrowColor);
		}
		if (selectedIndex != screenN - 1)
		{
			drawArrow(g, this.width - scrollBarWidth - 1, this.height - arrowSize - 1, 1, arrowColor);
		}
		for (int i = 0; i < screenNum && firstIndex * screenNum + i < items.length; i = i + 1)
		{
			int textLen = g.getFont().stringWidth(items[firstIndex * screenNum + i]);
			GfxUtil.drawCenteredString(g, items[firstIndex * screenNum + i], textColor, this.centerX(paddingX, textLen), paddingY + paddingNum * i, textLen, itemHeight);
		}
	}

	public int centerX(int padding, int itemW)
	{
		// Centers within the width left after padding and the scroll bar, clamped to 0; width 176
		// and a 60-pixel item give 53.
		int targetX = (this.width - 2 * padding - itemW - scrollBarWidth - 1) / 2;
		return targetX >= 0 ? targetX : 0;
	}

	public void animate(Graphics g, long lastUpdate)
	{
		// Takes one crawl step per 200 ms of accumulated time; once animDone is set, nothing more
		// is drawn.
		animTimer = (int)(animTimer + lastUpdate);
		if (animTimer < 200 || animDone)
		{
			return;
		}
		g.setFont(Font.getFont(0, 0, 8));
		animTimer = 0;
		int paddingNum = itemHeight + itemGap;
		// topMargin is -itemHeight, so height 100 draws up to 118 / 20 + 2 = 7 rows, starting one
		// row above the top.
		int screenNum = (this.height - topMargin) / paddingNum + 2;
		g.setClip(0, 0, this.width, this.height);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.width, this.height);
		// Sets the shared textColor to white, which paint also uses afterward.
		textColor = 16777215;
		for (int i = 0; i < screenNum && firstIndex + i < items.length; i = i + 1)
		{
			int textLen = g.getFont().stringWidth(items[firstIndex + i]);
			int targetX = (this.width - 2 * paddingX - textLen) / 2;
			if (targetX < 0)
			{
				targetX = 0;
			}
			GfxUtil.drawCenteredString(g, items[firstIndex + i], textColor, targetX, topMargin + scrollOffset + paddingNum * i, textLen, itemHeight);
		}
		// The list rises 2 pixels a step; after a full row, scrollOffset is reset and the next
		// item becomes the first.
		scrollOffset = scrollOffset - 2;
		if (scrollOffset <= 0)
		{
			scrollOffset = paddingNum;
			firstIndex = firstIndex + 1;
		}
		// Stops with about half a screen of items still shown: 12 items and 7 rows stop at
		// firstIndex 8.
		if (firstIndex > items.length - screenNum / 2 - 1)
		{
			firstIndex = items.length - screenNum / 2 - 1;
			animDone = true;
		}
	}

	/**
	 * Dir 0 draws rows that widen downward, giving an upward-pointing triangle, and dir 1 the
	 * reverse; with arrowSize 4 the widest row is 9 pixels, matching the 9 by 5 clip.
	 */
	public static void drawArrow(Graphics g, int x, int y, int dir, int color)
	{
		g.setColor(color);
		g.setClip(x, y, 9, 5);
		int centerX = x + 4;
		switch (dir)
		{
		case 0:
			for (int i = 0; i < arrowSize + 1; i = i + 1)
			{
				g.drawLine(centerX - i, y + i, centerX + i, y + i);
			}
			break;
		case 1:
			for (int i2 = 0; i2 < arrowSize + 1; i2 = i2 + 1)
			{
				g.drawLine(centerX + i2 - arrowSize, y + i2, centerX - i2 + arrowSize, y + i2);
			}
			break;
		}
	}
}
