/*
 * Draws a scrolling grid of tiles inside a view rectangle, with scroll speed given in hundredths
 * of a pixel. `setView` must run first, because the view fields start at -1; it also zeroes the
 * scroll and restarts the animation. Each `drawMoving` call adds its speed to the remainders,
 * moves whole pixels into the scroll offsets, and then has `paintTiles` cover the view. When
 * enabled, two rectangles are moved to follow the tile rows as they are drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollLayer extends Layer {

	public int viewX = -1;
	public int viewY = -1;
	public int viewWidth = -1;
	public int viewHeight = -1;

	public int frame = 0;
	public int drawX = 0;
	public int drawY = 0;

	// scroll remainders in 1/100 pixel
	private int scrollRemX = 0;
	private int scrollRemY = 0;

	private int scrollX = 0;
	private int scrollY = 0;

	private boolean spritesEnabled = false;
	public Rect[] sprites = new Rect[2];

	private static int[][] spriteOffsets = {
			{ 15, 0 },
			{ 156, 0 }
	};

	public void setView(int x, int y, int width, int height) {
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		scrollRemX = 0;
		scrollRemY = 0;
		scrollX = 0;
		scrollY = 0;
		drawX = viewWidth;
		drawY = viewHeight;
		restart();
	}

	public void createSprites() {
		sprites[0] = new Rect(0, 0, 20, GameConfig.screenHeight);
		sprites[1] = new Rect(0, 0, 20, GameConfig.screenHeight);
		spritesEnabled = true;
	}

	public void disableSprites() {
		spritesEnabled = false;
	}

	public int paintTiles(Graphics g, Image img, int[][] frm, int gap,
			int pixels, int dx, int dy) {
		int i = 0, j = 0;
		int l = 0, x = 0, y = 0;
		// Row indices run from about `-scrollY/pixels`, with a few extra rows, so partly visible
		// tiles at both edges are covered. For example pixels=20 and scrollY=45 start at j=-2,
		// with y = viewY - 15.
		for (j = -scrollY / pixels;j < viewHeight / pixels + 3 - scrollY / pixels ; ++j) {
			y = viewY + (j - 1) * pixels + scrollY;
			// Skips tiles lying wholly outside the view; a tile that overlaps the edge is still
			// drawn.
			if (y <= viewY - pixels || y >= viewY + viewHeight) {
				continue;
			}

			for (i = -scrollX / gap;i < viewWidth / gap + 3 - scrollX / gap ; ++i) {
				x = viewX + (i - 1) * gap + scrollX;
				if (x <= viewX - gap || x >= viewX + viewWidth) {
					continue;
				}

				l = drawFrame(g, img, x + dx, y + dy, frm, gap, pixels);

				// Each drawn tile whose row is on screen moves the rectangles again, so the last
				// such tile in the loop decides where they end up.
				if (spritesEnabled) // if sprites are enabled
				{
					for (int n = 0;n < sprites.length; ++n) {
						// check if they should be on screen
						if (y + spriteOffsets[n][1] > 0 && y + spriteOffsets[n][1]
								< GameConfig.screenHeight) {
							sprites[n].setPosition(spriteOffsets[n][0], y);
						}
					}
				}
			}
		}
		// Returns the result of the last `drawFrame` call, or 0 when no tile was in view.
		return l;
	}

	public int drawMoving(Graphics g, Image img, int[][] frm, int gap,
			int pixels, int dx, int dy, int animX, int animY) {
		if (!visible) {
			return 0;
		}

		int l = 0;
		scrollRemX += dx;
		scrollRemY += dy;

		// Only more than 100 carries, so exactly 100 waits in the remainder. For example a speed
		// of 80 moves nothing on the first frame and moves 1 pixel with 60 left on the second.
		if (Math.abs(scrollRemX) > 100) {
			scrollX += scrollRemX / 100;
			drawX += scrollRemX / 100;
			scrollRemX %= 100;
		}
		if (Math.abs(scrollRemY) > 100) {
			scrollY += scrollRemY / 100;
			drawY += scrollRemY / 100;
			scrollRemY %= 100;
		}
		l = paintTiles(g, img, frm, gap, pixels, animX, animY); // paint it
		return l;
	}
}
