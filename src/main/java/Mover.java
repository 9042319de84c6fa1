/*
 * A Layer that keeps its own position and, while running, slides toward a limit point each time it
 * is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mover extends Layer
{
	public int posX = -1;
	public int posY = -1;
	public int result = 0;
	
	public Mover()
	{
	}

	public void setPosition(int x, int y)
	{
		this.setLocation(x, y);
		this.start();
	}

	public void restart()
	{
		this.resetAnimation();
	}

	/**
	 * Returns 0 to 3: 2 when y reaches maxY while x was also clamped that frame, plus 1 when
	 * drawFrame returns 1. result is cleared after each call. The y test looks one step ahead by
	 * adding dy to the already moved posY.
	 */
	public int drawMoving(Graphics g, Image img, int[][] seq, int width, int height, int maxX, int maxY, int dx, int dy)
	{
		if (this.running)
		{
			int clampResult = 0;
			this.posX = this.posX + dx;
			this.posY = this.posY + dy;
			if (dx < 0)
			{
				if (this.posX <= maxX)
				{
					this.posX = maxX;
					clampResult = 2;
				}
			}
			else if (this.posX >= maxX)
			{
				this.posX = maxX;
				clampResult = 2;
			}
			if (dy < 0)
			{
				if (this.posY + dy <= maxY)
				{
					this.posY = maxY;
					this.result = clampResult;
				}
			}
			else if (this.posY + dy >= maxY)
			{
				this.posY = maxY;
				this.result = clampResult;
			}
			int completed = this.drawFrame(g, img, this.posX + Layer.originX, this.posY + Layer.originY, seq, width, height);
			if (completed == 1)
			{
				this.result = this.result + 1;
			}
			int temp = this.result;
			this.result = 0;
			return temp;
		}
		return 0;
	}

	private void setLocation(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
}
