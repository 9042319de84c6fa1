import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GfxUtil {

	private static Random rnd = new Random(System.currentTimeMillis());

	private static int lastStrWidth = -1;
	private static int lastStrHeight = -1;
	private static int lastStrX = -1;
	private static int lastStrY = -1;
	
	public static int charSpacing = -1;

	public static void drawColoredString(Graphics g, String text, int stringX,
			int stringY, int color) {
		g.setColor(color);
		drawString(g, text, stringX, stringY);
	}

	/**
	 * Draws a string clipped to its own bounds.
	 */
	public static void drawString(Graphics g, String text, int stringX,
			int stringY) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		// The clip stays at the string's bounds after return, and later drawing is cut to it until
		// reset.
		g.setClip(stringX, stringY, g.getFont().stringWidth(text), g.getFont()
				.getHeight());

		g.drawString(text, stringX, stringY, 0);
	}

	public static void drawImageClip(Graphics g, Image img, int x, int y,
			int sx, int sy, int w, int h) {
		g.setClip(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, 0);
	}

	public static void drawCenteredString(Graphics g, String txt, int col,
			int x, int y, int mx, int my) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		int tw = g.getFont().stringWidth(txt);
		int th = g.getFont().getHeight();
		// Centres inside the mx by my box. With mx 60 and text 40 wide, dx is x + 10. Text wider
		// than the box starts left of x and is clipped on both sides.
		int dx = x + (mx - tw) / 2;
		int dy = y + (my - th) / 2;

		g.setClip(x, y, mx, my);
		g.setColor(col);
		g.drawString(txt, dx, dy, 0);
	}

	/**
	 * Draws a boxed string.
	 * <p>
	 * Set charSpacing to make the box as wide as that many "0" characters; it
	 * is reset after the call.
	 */
	public static void drawBoxedString(Graphics g, String text, int strX,
			int strY, int textColor, int boxColor) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		int w = g.getFont().stringWidth(text);
		// charSpacing applies to one call only. A value of 5 makes the box five "0" widths, and
		// longer text is clipped.
		if (charSpacing >= 0) {
			w = g.getFont().stringWidth("0") * charSpacing;
			charSpacing = -1;
		}
		int h = g.getFont().getHeight();

		g.setClip(strX, strY, w, h);
		g.setColor(boxColor);
		g.fillRect(strX, strY, w, h);
		g.setColor(textColor);
		g.drawString(text, strX, strY, 0);
	}

	/**
	 * Draws a left, right, up or down arrow (0, 1, 2 or 3 respectively).
	 */
	public static void drawArrow(Graphics g, int arrowX, int arrowY,
			int arrowId, int arrowColor) {
		g.setColor(arrowColor);
		g.setClip(arrowX, arrowY, 9, 9);

		// Every arrow fits the 9x9 clip. Up and down also get outlines in fixed colours. An
		// unknown id draws nothing but still changes clip and colour.
		switch (arrowId) {
		// left arrow
		case 0: {
			for (int i = 0; i < 5; ++i) {
				g.drawLine(arrowX + i, arrowY + (4 - i), arrowX + i, arrowY
						+ (4 + i));
			}
		}
			break;

		// right arrow
		case 1: {
			for (int i = 0; i < 5; ++i) {
				g.drawLine(arrowX + i, arrowY + i, arrowX + i, arrowY + (8 - i));
			}
		}
			break;

		// up arrow
		case 2: {
			for (int i = 0; i < 5; ++i) {
				g.drawLine(arrowX + (4 - i), arrowY + i,
						arrowX + (4 + i), arrowY + i);
			}

			g.setColor(0x000000);
			g.drawLine(arrowX + 4, arrowY, arrowX, arrowY + 4);
			g.drawLine(arrowX + 4, arrowY, arrowX + 8, arrowY + 4);
			g.drawLine(arrowX, arrowY + 4, arrowX + 8, arrowY + 4);
		}
			break;

		// down arrow
		case 3: {
			for (int i = 0; i < 5; ++i) {
				g.drawLine(arrowX + i, arrowY + i,
						arrowX + (8 - i), arrowY + i);
			}

			g.setColor(0xff6600);
			g.drawLine(arrowX, arrowY, arrowX + 4, arrowY + 4);
			g.drawLine(arrowX + 8, arrowY, arrowX + 4, arrowY + 4);
			g.drawLine(arrowX, arrowY, arrowX + 8, arrowY);
		}
			break;
		}

	}

	/**
	 * Draws large bitmap letters. Only A-Z uppercase.
	 */
	public static void drawBitmapText(Graphics g, Image img, int textX,
			int textY, int imgX, int imgY, String text) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		// go through the string
		for (int i = 0; i < text.length(); ++i) {
			// get the letter index
			int idx = alphabet.indexOf(text.substring(i, i + 1));
			// get the x and y offsets
			int xoff = imgX + idx % 7 * 9;
			int yoff = imgY + idx / 7 * 10;
			// get the destination
			textX += 10;
			// draw the image
			drawImageClip(g, img, textX, textY, xoff, yoff, 9, 9);
		}
	}

	/**
	 * Draws a number from a sprite sheet. The digits are laid out in order: 0,
	 * 1, 2, 3, 4, 5, 6, 7, 8, 9.
	 */
	public static void drawNumber(Graphics g, Image img, int num, int textX,
			int textY, int imgX, int imgY, int imgW, int imgH) {
		String text = "" + num;

		// set the clip region for the whole string
		g.setClip(textX, textY, imgW * text.length(), imgH);

		// go through the string
		for (int i = 0; i < text.length(); ++i) {
			// get the number
			int n = Character.digit(text.charAt(i), 10);
			// get the x offset
			int xoff = imgX + n * imgW;
			// get the destination
			int dx = textX + i * (imgW + 1);
			// draw the image
			drawImageClip(g, img, dx, textY, xoff, imgY, imgW, imgH);
		}
	}

}
