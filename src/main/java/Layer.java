import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the animated pieces. A frame table is rows of {source x, source y, ticks}: each drawFrame
 * call draws the current row's cell and counts one tick, and the row's ticks move it to the next
 * row.
 */
public class Layer
{
	public static int originX = 0;
	public static int originY = 0;
	public static int spriteOffsetX = 0;
	public static int spriteOffsetY = 0;

	public boolean running = false;
	public boolean visible = true;

	private int row = 0;
	private int tick = 0;

	public void start()
	{
		running = true;
	}

	public void restart()
	{
		resetAnimation();
	}

	public void resetAnimation()
	{
		row = 0;
		tick = 0;
	}

	/**
	 * Draws the width x height cell of the current row at x,y. Returns 1 on the call that ends the
	 * last row, and the sequence then starts again; otherwise 0.
	 */
	public int drawFrame(Graphics g, Image img, int x, int y, int[][] frames, int width, int height)
	{
		GfxUtil.drawImageClip(g, img, x, y, frames[row][0], frames[row][1], width, height);
		tick++;
		if (tick >= frames[row][2])
		{
			tick = 0;
			row++;
			if (row >= frames.length)
			{
				row = 0;
				return 1;
			}
		}
		return 0;
	}
}
