/**
 * Holds an axis-aligned rectangle with public integer fields and static overlap tests.
 * `intersects` takes the larger left and top edges and the smaller right and bottom edges, and
 * reports overlap only when both spans are positive, so touching edges do not count.
 * `getDirection` places rect2's corner against rect1's halves. For example (0,0,10,10) against
 * (6,7,10,10) gives distances 6 and 7, both past the half-size of 5, so it returns 9.
 */
public class Rect
{
  public int x;
  public int y;
  public int width;
  public int height;

  public Rect(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public void set(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public static boolean intersects(Rect rect1, Rect rect2)
  {
    if (rect1 == null || rect2 == null)
      return false;

    int startX = rect1.x <= rect2.x ? rect2.x : rect1.x;
    int diffX = (rect1.x + rect1.width) >= (rect2.x + rect2.width) ? (rect2.x + rect2.width)
            : (rect1.x + rect1.width);
    int startY = (rect1.y <= rect2.y) ? rect2.y : rect1.y;
    int diffY = (rect1.y + rect1.height) >= (rect2.y + rect2.height) ? (rect2.y + rect2.height)
            : (rect1.y + rect1.height);
    return (diffX > startX && diffY > startY);
  }

  /**
   * Returns the location of rect2 relative to rect1 as a code from 1 to 9,
   * or 0 if the rectangles do not intersect or no case applies.
   */
  public static int getDirection(Rect rect1, Rect rect2)
  {
    if (!Rect.intersects(rect1, rect2))
      return 0;

    // get directional distances
    int xDist = rect2.x - rect1.x;
    int yDist = rect2.y - rect1.y;

    if (xDist < 0 && yDist > rect1.height / 2)
      return 3;
    else if (xDist < rect1.width / 2 && yDist > rect1.height / 2)
      return 6;
    else if (xDist >= rect1.width / 2 && yDist > rect1.height / 2)
      return 9;
    else if (xDist >= rect1.width / 2 && yDist < 0)
      return 7;
    else if (xDist >= rect1.width / 2 && yDist <= rect1.height / 2)
      return 8;
    else if (xDist < 0 && yDist < 0)
      return 1;
    else if (xDist < 0 && yDist <= rect1.height / 2)
      return 2;
    else if (xDist < rect1.width / 2 && yDist < 0)
      return 4;

    return 0;
  }

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
