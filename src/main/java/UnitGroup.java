/*
 * Runs a wave of three enemies that enter one after another from the same start point. `start`
 * activates only the first unit and marks all three as not dead. `updateAndPaint` is then called
 * each frame: it renders the active units and brings in the next one every 30 frames. Once all
 * three are dead it drops a single pickup where they were last seen, and the group stops when none
 * is active.
 */
import javax.microedition.lcdui.Graphics;

public class UnitGroup {

  public Enemy[] units = new Enemy[3];
  private int count = 3;

  public boolean active = false;

  private int nextIndex = 1;

  private int spawnTimer = 0;
  private int attackIndex = 0;
  private int startX = 0;
  private int startY = -10;
  private int type = 0;
  private int level = 0;
  private int lastX = 0;
  private int lastY = 0;
  
  public boolean finished = false;

  public UnitGroup() {
    for (int i = 0; i < units.length; ++i) {
      units[i] = new Enemy(0, 0);
    }
  }

  public void start(int type, int x, int attackIndex, int level) {
    active = true;
    int offset = 10;

    count = 3;
    nextIndex = 1;

    startY = -offset;
    startX = x;
    

    finished = false;

    this.type = type;
    this.level = level;
    this.attackIndex = attackIndex;

    // make all of them not dead

    for (int i = 0; i < 3; ++i) {
      units[i].dead = false;
    }

    // only spawn one
    units[0].initialize(type, level, attackIndex, startX, -offset);
    units[0].loadImages(type);
  }

  public void updateAndPaint(Graphics g, GameScene scene, int px, int py) {
    for (int i = 0; i < count; ++i) {
      if (units[i].active) {
        // remember the last positive position
        if (units[i].posX > 0) {
          lastX = units[i].posX;
        }
        if (units[i].posY > 0) {
          lastY = units[i].posY;
        }
        units[i].render(g, scene, px, py);
      }
    }

    // spawn the remaining units with delays
    
    spawnTimer++;
    // With one call per frame, a new unit appears every 30 frames until `nextIndex` reaches
    // `count`.
    if (spawnTimer >= 30) {
      spawnTimer = 0;
      
      if (nextIndex < count) {
        units[nextIndex].initialize(type, level, attackIndex, startX,
                startY);
        units[nextIndex].loadImages(type);
        nextIndex = nextIndex + 1;
      }
    }

    // once all units are dead, spawn a pickup at the last position
    if (!finished && (units[0].dead && units[1].dead && units[2].dead)) {
      finished = true;
      GameCanvas.spawnPickup(0, lastX, lastY);
    }

    if (!units[0].active && !units[1].active && !units[2].active) {
      System.out.println("group stop");
      stop();
    }
  }

  private void stop() {
    active = false;
    // `finished` is reset here, so the next `start` can drop another pickup.
    finished = false;
  }
}
