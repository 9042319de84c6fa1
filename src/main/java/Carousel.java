/*
 * Shows a vertical, wrapping three-row picker over a list of strings, with a parallel byte array
 * holding each entry's value. The constructor sizes every row to the widest string and the font
 * height, measured on an offscreen graphics context. `paint` then draws the previous, selected and
 * next entries stacked downward. `previous` and `next` move the selection with wrap-around at both
 * ends. `getValue` reads the byte at the selected index.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Carousel
{
  public int spacing;
  public String[] items;
  public byte[] values;
  public int selected;
  public int x;
  public int y;
  public int selectedColor;
  public int normalColor;
  public int itemWidth;
  public int itemHeight;

  public Carousel(int x, int y, String items[], byte[] values)
  {
    spacing = 5;
    selectedColor = 0xFFFFFF;
    normalColor = 0x0250A6;
    itemWidth = 0;
    itemHeight = 0;
    this.x = x;
    this.y = y;
    this.items = items;
    this.values = values;
    // Measuring on a 1x1 offscreen image fixes `itemWidth` and `itemHeight` before the first
    // `paint`, so even the first frame draws full-size rows.
    measure(Image.createImage(1, 1).getGraphics());
  }

  public void paint(Graphics g)
  {
    int my = y;
    // Rows are one row height plus `spacing` apart; for example y=10 with a row height of 14 puts
    // the three rows at 10, 29 and 48.
    int ey = y + itemHeight + spacing;
    int ly = ey + itemHeight + spacing;

    // The row above wraps to the last item when the first is selected; the row below wraps to
    // index 0 in the same way.
    int sidx = selected - 1;
    if (sidx < 0)
      sidx = items.length - 1;
    drawItem(g, x, my, normalColor, items[sidx]);

    drawItem(g, x, ey, selectedColor, items[selected]);

    sidx = selected + 1;
    if (sidx > items.length - 1)
      sidx = 0;
    drawItem(g, x, ly, normalColor, items[sidx]);
  }

  private void drawItem(Graphics g, int x, int y, int color, String txt)
  {
    // The clip is left set to this row after the call, so later drawing on the same Graphics must
    // set its own clip.
    g.setClip(x, y, itemWidth, itemHeight);
    g.setColor(color);
    g.fillRect(x, y, itemWidth, itemHeight);
    g.setColor(0x000000);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString(txt, x, y, 0);
  }

  public void previous()
  {
    if (selected == 0)
    {
      selected = items.length - 1;
    }
    else
    {
      selected--;
    }
  }

  public void next()
  {
    if (selected == items.length - 1)
    {
      selected = 0;
    }
    else
    {
      selected++;
    }
  }

  public int getValue()
  {
    // The value is indexed by the same position as `items`, so `values` needs at least
    // `items.length` entries.
    return values[selected];
  }

  public void measure(Graphics g)
  {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

    for (int i = 0; i < items.length; i++)
    {
      int tx = g.getFont().stringWidth(items[i]);

      // The sizes only grow, so calling `measure` again never shrinks the rows below an earlier
      // measurement.
      if (itemWidth < tx)
        itemWidth = tx;

      tx = g.getFont().getHeight();

      if (itemHeight < tx)
        itemHeight = tx;
    }
  }
}
