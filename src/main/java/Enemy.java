/*
 * Runs one enemy or boss. initialize sets it up from a type code, and each call to render then
 * plays one frame: collisions, movement, drawing, shots and the attack script. setState turns a
 * state code into a velocity in tenths of a pixel per frame. updatePattern walks a table of
 * {state, duration} steps, changes state when a step's time runs out, and fires from a pool of
 * twelve shot slots while a firing state lasts. Aimed shots read a static player position that
 * render copies from the scene and that all enemies share. A parked enemy is marked inactive once
 * every one of its shot slots is free again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Mover {

   /**
    * Behaviour code for setState. 0 stops, 1 to 8 move up, down, left, right or diagonally, and
    * higher codes mostly fire while keeping or zeroing velocity. Negative codes (-1 dying, -2
    * falling) are final, because setState refuses to leave them.
    */
   private int state = 0;
   /**
    * Sprite size in pixels. The hit box in bounds is 2 pixels smaller each way, and deactivate
    * sets both values to zero.
    */
   public int width;
   public int height;
   /**
    * Size of the hurt overlay clip. Type 7 sets it from its animFrame values (74 by 67) rather
    * than its 73 by 29 body.
    */
   public int frameWidth;
   public int frameHeight;
   /**
    * Velocity in tenths of a pixel per frame. updateAndDraw clamps it to plus or minus 50 across
    * and plus or minus 56 down.
    */
   private int velocityX = 0;
   private int velocityY = 0;
   /**
    * Sub-pixel remainders carried from frame to frame, so velocities below 10 still move the
    * enemy.
    */
   private int fractionX = 0;
   private int fractionY = 0;
   public int type = 0;
   /**
    * Scales health, aim drift and some shot speeds.
    */
   private int level = 0;
   public Rect bounds = new Rect(0, 0, 0, 0);
   public boolean active = false;
   /**
    * Frames spent in the current attack step. updatePattern compares it with the step's duration.
    */
   private int timer = 0;
   private boolean needsReset = false;
   /**
    * Set by takeDamage and cleared after one drawn frame, so each hit shows the overlay once.
    */
   private boolean hurtEffect = false;
   public Image image;
   public Image overlayImage;
   /**
    * Countdown of the death sequence in render. initialize sets it to 50.
    */
   private int deathTimer = 12;
   /**
    * True for types 6 and 7. A bouncing enemy is held inside the horizontal limits, swings
    * vertically, and dies through the -1 sequence instead of being parked at once.
    */
   public boolean bounces = false;
   public boolean dropsOnDeath = false;
   public int contactDamage = 0;
   /**
    * Speed used by the movement states. setState copies speedX and speedY in for any state below
    * 10, and state 10 grows it.
    */
   private int currentSpeedX = 0;
   private int currentSpeedY = 0;
   private int speedX = 0;
   private int speedY = 0;
   /**
    * Player position copied in render. The field is static, so every enemy aims at the same point,
    * and initialize resets it for all of them.
    */
   private static int targetX = 0;
   private static int targetY = 0;
   /**
    * Projectile pool. A slot whose posX is -40 is free.
    */
   public Enemy2[] shots = new Enemy2[12];
   /**
    * Extra attack object drawn at weaponOffsetX and weaponOffsetY from the enemy. State 15 arms it
    * with weaponType.
    */
   public Boss weapon = new Boss();
   private int variant = 2;
   /**
    * Number of shot slots in use, at most the 12 in shots. Every loop over shots stops at this
    * count.
    */
   private int shotCount = 3;
   public int health = 0;
   /**
    * While true, player bullets and missiles pass through the enemy. updateAndDraw clears it after
    * eight frames.
    */
   public boolean flashing = false;
   private int flashTimer = 0;
   public boolean dead = false;
   /**
    * Row of patterns to draw scripts from. pattern is the attackPatterns row being run, and
    * stepIndex is the step within it.
    */
   private int patternIndex = 0;
   private int pattern = 0;
   private int stepIndex = 0;
   /**
    * Copied into GameCanvas.rewardType when the enemy is killed.
    */
   private int rewardType = 0;
   private int weaponOffsetX = 0;
   private int weaponOffsetY = 0;
   private int weaponType = 0;
   /**
    * Draws extra animated pieces at each effectOffsets point, using effectFrames.
    */
   private Layer spriteAnim;
   private int animFrame = 0;
   private int animFrameEnd = 0;
   /**
    * Number of body copies drawn, one per bodyParts offset. Type 7 draws two, 29 pixels apart.
    */
   private int partCount = 1;
   private int[][] effectOffsets;
   /**
    * Per-type lists of {x, y} offsets from the enemy's corner where spriteAnim draws. The list
    * length sets how many copies appear.
    */
   private static int[][] idleOffsets = new int[][]{{-7, 20}, {15, 20}};
   private static int[][] walkOffsets = new int[][]{{4, -6}, {4, 26}};
   private static int[][] fallOffsets = new int[][]{{-14, 21}, {60, 21}};
   private static int[][] hopOffsets = new int[][]{{0, 2}};
   private static int[][] spinOffsets = new int[][]{{10, -26}};
   private int[][] effectFrames;
   /**
    * Frame tables passed to spriteAnim.drawFrame as effectFrames.
    */
   private static int[][] frameSetA = new int[][]{{27, 0, 1}, {27, 19, 1}, {27, 38, 1}};
   private static int[][] frameSetB = new int[][]{{63, 96, 2}, {0, 96, 2}};
   private static int[][] frameSetC = new int[][]{{0, 58, 2}};
   private static int[][] frameSetD = new int[][]{{25, 0, 2}, {30, 0, 2}};
   /**
    * Source x and y of the hurt overlay clip inside overlayImage.
    */
   private int[] frameCoords;
   //{x, y}
   private static int[] restPos = new int[]{0, 50};
   private static int[] walkPos = new int[]{27, 57};
   private static int[] hitPos = new int[]{0, 30};
   private static int[] zeroPos = new int[]{0, 0};
   private static int[] deathPos = new int[]{0, 30};
   private static int[] zeroOffset = new int[]{0, 0};
   /**
    * render passes currentSequence[sequenceIndex] to updateAndDraw. The only value ever assigned
    * to sequenceIndex is 0.
    */
   private static final int[][][] idleSeq = new int[][][]{{{0, 0, 1}}};
   private static final int[][][] walkSeq = new int[][][]{{{46, 0, 1}}};
   private static final int[][][] attackSeq = new int[][][]{{{54, 57, 1}}};
   private static final int[][][] deathSeq = new int[][][]{{{0, 0, 2}, {0, 29, 2}}};
   /**
    * Offsets of each body copy from posX and posY.
    */
   private int[][] bodyParts;
   private static final int[][] origin = new int[][]{{0, 0}};
   private static final int[][] shadowPoints = new int[][]{{0, 0}, {0, 29}};
   // {x, y}
   private static final int[][] spawnPoints = new int[][]{{2, 31}, {22, 31}, {2, 34}, {22, 34}, {32, 63}, {5, 57}, {59, 57}, {48, 91}, {13, 83}, {89, 83}, {31, 82}, {68, 82}, {1, 8}, {21, 8}, {13, 46}};
   /**
    * Rows of indices into spawnPoints, chosen by spawnSet. Entries 0 and 1 are the paired muzzles
    * used by states 9, 11, 13, 14 and 17, and entry 2 is the single muzzle of state 16.
    */
   private static final int[][] spawnIndexPairs = new int[][]{{0, 1, 14}, {2, 3, 14}, {5, 6, 4}, {8, 9, 10, 11, 7}, {12, 13}};
   /**
    * Shot types for each spawnPhase. State 9 picks one at random, and state 16 always takes the
    * first.
    */
   private static final int[][] spawnTypes = new int[][]{{2, 3}, {1, 3}, {1, 3}, {1, 2, 3}, {1, 2}};
   private int spawnSet = 0;
   private int spawnPhase = 0;
   /**
    * Index into spawnPoints that fireShot reads. Callers set it before each call.
    */
   private int spawnPoint = 0;
   private int spawnKind = 0;
   private int[][][] currentSequence;
   private int sequenceIndex;
   /**
    * Rows of attackPatterns indices. patternIndex picks the row, and a random entry becomes the
    * next script. Row 3 holds only 10, so type 9 repeats script 10 forever.
    */
   private static int[][] patterns = new int[][]{{0, 1, 2}, {6, 7}, {8, 9}, {10}, {3, 4, 5}};
   //{state, duration}
   private static int[][][] attackPatterns = new int[][][]{
      {{2, 16}, {10, 3}, {0, 3}, {9, 1}, {3, 2}, {0, 1}, {9, 1}, {4, 4}, {0, 1}, {9, 1}, {3, 10}, {0, 1}, {9, 1}, {4, 12}, {0, 1}, {9, 1}, {2, 12}, {10, 20}},
      {{3, 20}, {9, 1}, {2, 8}, {0, 5}, {9, 1}, {3, 8}, {0, 1}, {9, 1}, {4, 8}, {0, 1}, {9, 1}, {3, 15}, {10, 30}},
      {{4, 20}, {0, 1}, {9, 1}, {2, 10}, {4, 12}, {0, 1}, {9, 1}, {3, 8}, {0, 1}, {9, 1}, {4, 12}, {9, 1}, {4, 40}, {10, 40}},
      {{2, 16}, {0, 5}, {16, 1}, {3, 15}, {0, 1}, {9, 1}, {4, 15}, {0, 1}, {16, 1}, {2, 1}, {10, 40}},
      {{2, 17}, {0, 3}, {9, 1}, {3, 5}, {0, 1}, {16, 1}, {4, 15}, {0, 1}, {16, 1}, {2, 2}, {10, 50}},
      {{3, 15}, {0, 3}, {16, 1}, {3, 15}, {0, 3}, {9, 1}, {2, 12}, {0, 1}, {9, 1}, {1, 10}, {0, 3}, {16, 1}, {3, 5}, {10, 40}},
      {{2, 12}, {15, 1}, {11, 10}, {13, 2}, {10, 5}, {4, 6}, {9, 1}, {7, 2}, {1, 5}, {15, 1}, {11, 10}, {2, 1}, {10, 5}, {2, 10}},
      {{2, 8}, {11, 8}, {15, 1}, {13, 2}, {10, 5}, {4, 6}, {9, 1}, {7, 2}, {1, 5}, {15, 1}, {13, 2}, {11, 8}, {2, 1}, {10, 5}, {2, 2}},
      {{2, 8}, {17, 1}, {10, 5}, {4, 6}, {15, 1}, {14, 10}, {7, 2}, {1, 5}, {17, 1}, {15, 10}, {2, 1}, {10, 5}, {2, 40}},
      {{2, 8}, {17, 1}, {15, 1}, {10, 5}, {4, 6}, {14, 10}, {7, 2}, {1, 5}, {15, 1}, {17, 1}, {2, 1}, {10, 5}, {2, 40}},
      {{2, 8}, {10, 3}, {9, 1}, {2, 1}, {10, 60}}
   };

   /**
    * Makes an idle enemy with its shot pool. initialize must run before render, since the per-type
    * tables render reads are assigned only there.
    */
   public Enemy(int type, int index) {
      this.type = type;

      // All 12 shot slots are created up front. shotCount (at most 12) limits how many are
      // used.
      for (int i = 0; i < this.shots.length; ++i) {
         this.shots[i] = new Enemy2(0, 0);
      }

      this.active = false;
   }

   /**
    * Reuses the object for a new enemy. It clears the per-life flags, fills in the per-type tables
    * and stats, places the enemy just off screen according to its script's first step, and enters
    * that step. attackIndex is read only for type 4.
    */
   public void initialize(int type, int levelIndex, int attackIndex, int posX, int posY) {
      this.needsReset = false;
      this.flashing = false;
      this.dead = false;
      this.active = true;
      this.deathTimer = 50;
      this.pattern = 0;
      this.stepIndex = 0;
      // Writing state directly clears a negative state left by an earlier death, which setState
      // would refuse to leave. dead is cleared above for the same reason.
      this.state = 1;
      this.type = type;
      this.level = levelIndex;
      this.velocityX = 0;
      this.velocityY = 0;
      this.patternIndex = 0;
      // These statics are shared, so each new spawn resets every enemy's aim point until the next
      // render copies the player position back in.
      targetX = 0;
      targetY = 0;
      this.shotCount = 2;
      this.bounces = false;
      this.rewardType = 0;
      this.hurtEffect = false;
      this.partCount = 1;
      this.weaponOffsetX = 0;
      this.weaponOffsetY = 0;
      this.weaponType = 0;
      this.frameWidth = 0;
      this.frameHeight = 0;
      this.dropsOnDeath = false;
      switch (this.type) {
         case 0:
            this.spawnSet = 1;
            this.spawnPhase = 1;
            this.bodyParts = origin;
            this.effectFrames = frameSetA;
            this.currentSequence = idleSeq;
            this.effectOffsets = idleOffsets;
            this.frameCoords = restPos;
            this.width = 27;
            this.height = 50;
            this.frameWidth = this.width;
            this.frameHeight = this.height;
            // At level 2 this gives 300 + 40 = 340 health.
            this.health = 300 + 20 * this.level;
            this.sequenceIndex = 0;
            this.contactDamage = 40;
            this.variant = 3;
            this.patternIndex = 4;
            // patterns[4] is {3, 4, 5}, so this type runs one of scripts 3 to 5.
            this.pattern = patterns[this.patternIndex][GameCanvas.randomInt(patterns[this.patternIndex].length)];
            this.speedX = 20;
            this.speedY = 20;
            this.shotCount = 6;
            this.spriteAnim = new Layer();
            this.spriteAnim.start();
            this.animFrame = 19;
            this.animFrameEnd = 19;
            this.rewardType = 3;
            this.dropsOnDeath = true;
            break;
         case 1:
            this.bodyParts = origin;
            this.spawnSet = 0;
            this.spawnPhase = 0;
            this.effectFrames = frameSetA;
            this.currentSequence = walkSeq;
            this.effectOffsets = walkOffsets;
            this.frameCoords = walkPos;
            this.width = 27;
            this.height = 40;
            this.frameWidth = this.width;
            this.frameHeight = this.height;
            this.health = 400 + 20 * this.level;
            this.sequenceIndex = 0;
            this.contactDamage = 50;
            this.variant = 3;
            this.patternIndex = 0;
            this.pattern = patterns[this.patternIndex][GameCanvas.randomInt(patterns[this.patternIndex].length)];
            this.speedX = 20;
            this.speedY = 20;
            this.shotCount = 4;
            this.spriteAnim = new Layer();
            this.spriteAnim.start();
            this.animFrame = 19;
            this.animFrameEnd = 19;
            this.rewardType = 3;
            this.dropsOnDeath = true;
            break;
         case 4:
            this.bodyParts = origin;
            this.spawnSet = 0;
            this.spawnPhase = 0;
            this.effectFrames = frameSetA;
            this.currentSequence = attackSeq;
            this.effectOffsets = walkOffsets;
            this.frameCoords = walkPos;
            this.width = 27;
            this.height = 40;
            this.frameWidth = this.width;
            this.frameHeight = this.height;
            this.health = 450 + 10 * this.level;
            this.sequenceIndex = 0;
            this.contactDamage = 50;
            this.variant = 2;
            this.patternIndex = 0;
            // Values 0 to 8 choose the script directly, and anything larger falls back to a random
            // pick from patterns[0].
            if (attackIndex > 8) {
               this.pattern = patterns[this.patternIndex][GameCanvas.randomInt(patterns[this.patternIndex].length)];
            } else {
               this.pattern = attackIndex;
            }

            this.speedX = 20;
            this.speedY = 20;
            this.shotCount = 5;
            this.spriteAnim = new Layer();
            this.spriteAnim.start();
            this.animFrame = 19;
            this.animFrameEnd = 19;
            this.rewardType = 2;
            this.dropsOnDeath = true;
            break;
         case 6:
            this.bodyParts = origin;
            this.spawnSet = 3;
            this.spawnPhase = 3;
            this.effectFrames = frameSetB;
            this.currentSequence = idleSeq;
            this.effectOffsets = fallOffsets;
            this.frameCoords = zeroPos;
            this.width = 108;
            this.height = 96;
            this.frameWidth = this.width;
            this.frameHeight = this.height;
            // Boss health, for example 9000 + 600 = 9600 at level 2.
            this.health = 9000 + 300 * this.level;
            this.sequenceIndex = 0;
            this.contactDamage = 80;
            this.variant = 2;
            this.patternIndex = 2;
            this.pattern = patterns[this.patternIndex][GameCanvas.randomInt(patterns[this.patternIndex].length)];
            this.speedX = 20;
            this.speedY = 20;
            this.shotCount = 12;
            this.spriteAnim = new Layer();
            this.spriteAnim.start();
            this.animFrame = 62;
            this.animFrameEnd = 62;
            this.rewardType = 8;
            this.bounces = true;
            // The weapon is drawn at spawnPoints[7], which is 48, 91 inside the 108 by 96 body.
            this.weaponOffsetX = spawnPoints[7][0];
            this.weaponOffsetY = spawnPoints[7][1];
            this.weaponType = 2;
            break;
         case 7:
            this.partCount = 2;
            this.spawnSet = 2;
            this.spawnPhase = 2;
            // Two body copies at y offsets 0 and 29, each 73 by 29.
            this.bodyParts = shadowPoints;
            this.effectFrames = frameSetC;
            this.currentSequence = deathSeq;
            this.effectOffsets = hopOffsets;
            this.frameCoords = deathPos;
            this.width = 73;
            this.height = 29;
            this.health = 8000 + 250 * this.level;
            this.sequenceIndex = 0;
            this.contactDamage = 0;
            this.variant = 2;
            this.patternIndex = 1;
            this.pattern = patterns[this.patternIndex][GameCanvas.randomInt(patterns[this.patternIndex].length)];
            this.speedX = 20;
            this.speedY = 20;
            this.shotCount = 12;
            this.spriteAnim = new Layer();
            this.spriteAnim.start();
            this.animFrame = 74;
            this.animFrameEnd = 67;
            this.frameWidth = this.animFrame;
            this.frameHeight = this.animFrameEnd;
            this.rewardType = 8;
            this.bounces = true;
            this.weaponOffsetX = spawnPoints[4][0];
            this.weaponOffsetY = spawnPoints[4][1];
            this.weaponType = 3;
            break;
         case 9:
            this.partCount = 1;
            this.spawnSet = 4;
            this.spawnPhase = 4;
            this.bodyParts = origin;
            this.effectFrames = frameSetD;
            this.currentSequence = idleSeq;
            this.effectOffsets = spinOffsets;
            this.frameCoords = zeroPos;
            this.width = 25;
            this.height = 28;
            this.health = 75 + 25 * this.level;
            this.sequenceIndex = 0;
            this.contactDamage = 0;
            this.variant = 2;
            this.patternIndex = 3;
            // Fixed script 10, and since patterns[3] is {10}, every re-pick keeps it.
            this.pattern = 10;
            // Twice the speed of the other types, so 4 pixels per frame on a straight move.
            this.speedX = 40;
            this.speedY = 40;
            this.shotCount = 12;
            this.spriteAnim = new Layer();
            this.spriteAnim.start();
            this.animFrame = 5;
            this.animFrameEnd = 28;
            this.frameWidth = this.width;
            this.frameHeight = this.height;
            this.rewardType = 0;
      }

      // Spawn x values above 140 move 30 pixels left, so 150 becomes 120.
      if (posX > 140) {
         posX -= 30;
      }

      // The first step's state decides the entry point. Moving down (2) starts with one pixel
      // showing above topLimit. Moving left (3) starts with one pixel showing at the right edge, and
      // moving right (4) at the left edge.
      switch (attackPatterns[this.pattern][0][0]) {
         case 2:
         case 20:
            this.setPosition(posX, GameConfig.topLimit - this.height + 1);
            break;
         case 3:
            this.setPosition(GameConfig.screenWidth - 1, GameConfig.topLimit);
            break;
         case 4:
            this.setPosition(-this.width + 1, GameConfig.topLimit);
            break;
         // Diagonal entries: 6 starts one pixel inside the top-right corner, and 8 one pixel
         // inside the top-left.
         case 6:
            this.setPosition(GameConfig.screenWidth - 1, GameConfig.topLimit - this.height + 1);
            break;
         case 8:
            this.setPosition(-this.width + 1, GameConfig.topLimit - this.height + 1);
      }

      // The box is inset one pixel on every side, for example 25 by 48 for a 27 by 50 sprite.
      this.bounds.set(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
      this.setState(attackPatterns[this.pattern][0][0]);
   }

   /**
    * Picks the sprite and hurt overlay images from GameCanvas by type. Types without their own
    * case keep whatever images the object already holds.
    */
   public void loadImages(int type) {
      switch (type) {
         case 0:
         case 1:
         case 4:
            this.image = GameCanvas.enemyImage;
            this.overlayImage = GameCanvas.enemyImage;
            break;
         case 2:
         case 3:
         case 5:
         case 8:
         default:
            break;
         case 6:
            this.image = GameCanvas.bossImage;
            this.overlayImage = GameCanvas.bossOverlay;
            break;
         case 7:
            this.image = GameCanvas.secondBossImage;
            this.overlayImage = GameCanvas.secondBossOverlay;
            break;
         case 9:
            this.image = GameCanvas.coinImage;
            this.overlayImage = GameCanvas.coinImage;
      }

   }

   /**
    * Ignores the call when the enemy is dead, already in a negative state, or already in the
    * requested state. Repeating a state therefore resets neither speed nor velocity.
    */
   public void setState(int state) {
      if (this.dead) {
         return;
      } else if (this.state < 0) {
         return;
      } else if (this.state == state) {
         return;
      } else {
         this.state = state;
         // Only states below 10 reload speed, so speed gained in state 10 lasts until the next
         // such state.
         if (this.state < 10) {
            this.currentSpeedX = this.speedX;
            this.currentSpeedY = this.speedY;
         }

         switch (state) {
            // Falls straight down at one pixel per frame, which is 10 tenths.
            case -2:
               this.velocityY = 10;
               this.velocityX = 0;
               return;
            // Empties the hit box, then falls through to stop like state 0.
            case -1:
               this.bounds.set(0, 0, 0, 0);
            case 0:
               this.velocityY = 0;
               this.velocityX = 0;
               return;
            case 1:
               this.velocityY = -this.currentSpeedY;
               this.velocityX = 0;
               this.sequenceIndex = 0;
               return;
            case 2:
               this.velocityY = this.currentSpeedY;
               this.velocityX = 0;
               return;
            case 3:
               this.velocityX = -this.currentSpeedX;
               this.velocityY = 0;
               return;
            case 4:
               this.velocityX = this.currentSpeedX;
               this.velocityY = 0;
               return;
            // Diagonals move at two thirds of speed on each axis with integer division. Speed 20
            // gives 40 / 3 = 13, and -13 on the negative side, because Java truncates toward zero.
            case 5:
               this.velocityX = -this.currentSpeedX * 2 / 3;
               this.velocityY = -this.currentSpeedY * 2 / 3;
               return;
            case 6:
               this.velocityX = -this.currentSpeedX * 2 / 3;
               this.velocityY = this.currentSpeedY * 2 / 3;
               return;
            case 7:
               this.velocityX = this.currentSpeedX * 2 / 3;
               this.velocityY = -this.currentSpeedY * 2 / 3;
               return;
            case 8:
               this.velocityX = this.currentSpeedX * 2 / 3;
               this.velocityY = this.currentSpeedY * 2 / 3;
               return;
            // States 9, 10 and 15 to 18 leave velocity unchanged, so the enemy keeps drifting
            // while updatePattern fires.
            case 9:
               return;
            case 10:
               return;
            // These states hold the enemy still while it fires.
            case 11:
            case 12:
            case 13:
            case 14:
            case 19:
               this.velocityY = 0;
               this.velocityX = 0;
               return;
            case 15:
               return;
            case 16:
               return;
            case 17:
               return;
            case 18:
               return;
            // Descends one pixel per frame like -2, but a later step can still leave this state.
            case 20:
               this.velocityY = 10;
               this.velocityX = 0;
               return;
            default:
               return;
         }
      }
   }

   /**
    * Parks the enemy off screen with zero size and marks it dead. render watches for this parked Y
    * to free the object once its shots are gone. active is not changed here.
    */
   public void deactivate() {
      this.dead = true;
      this.timer = 0;
      this.posX = -80;
      this.posY = GameConfig.screenHeight + 40;
      this.width = 0;
      this.height = 0;
      this.moveBounds(0, 0);
      this.restart();
   }

   /**
    * Resets only the slots in use, 0 to shotCount - 1.
    */
   public void resetShots() {
      for (int i = 0; i < this.shotCount; ++i) {
         this.shots[i].reset();
      }

   }

   /**
    * Moves the hit box corner to the enemy position plus the given offset. The box size is kept.
    */
   private void moveBounds(int posX, int posY) {
      this.bounds.setPosition(posX + this.posX, posY + this.posY);
   }

   /**
    * Fires from spawnPoints[spawnPoint] toward the shared target. The sideways speed is a fifth of
    * the gap to targetX - 10, plus 2 per level, and the downward speed is 24. Target 100, enemy at
    * 40, level 1 gives 50 / 5 + 2 = 12.
    */
   public void fireShot(int type) {
      int velocityX = (targetX - 10 - this.posX) / 5 + this.level * 2;
      int velocityY = 24;
      this.spawnShot(type, this.posX + spawnPoints[this.spawnPoint][0], this.posY + spawnPoints[this.spawnPoint][1], velocityX, velocityY);
   }

   /**
    * Scans from slot 0, so the lowest free slot is always reused first.
    */
   private int spawnShot(int type, int posX, int posY, int velocityX, int velocityY) {
      for (int i = 0; i < this.shotCount; ++i) {
         // A shot with posX == -40 is a free slot. Returns -1 when all shotCount slots are
         // busy, and the shot is then dropped.
         if (this.shots[i].posX == -40) {
            this.shots[i].setup(type, posX, posY, velocityX, velocityY);
            return i;
         }
      }

      return -1;
   }

   /**
    * Moves the enemy by its velocity, applies the screen limits, runs the flash timer, then draws
    * the body, hurt overlay and effects. Nothing happens unless running is set, and the return
    * value is always 0.
    */
   public int updateAndDraw(Graphics g, int[][] sequence, int offsetX, int offsetY) {
      if (this.running) {
         if (this.velocityX > 50) {
            this.velocityX = 50;
         }

         if (this.velocityX < -50) {
            this.velocityX = -50;
         }

         if (this.velocityY > 56) {
            this.velocityY = 56;
         }

         if (this.velocityY < -56) {
            this.velocityY = -56;
         }

         // With velocityX 13 the steps run 1, 1, 1, 2 and the remainders 3, 6, 9, 2, which
         // averages 1.3 pixels per frame. Negative values behave the same way, because / and %
         // both truncate toward zero.
         this.fractionX += this.velocityX;
         int stepX = this.fractionX / 10;
         this.fractionX %= 10;
         this.fractionY += this.velocityY;
         int stepY = this.fractionY / 10;
         this.fractionY %= 10;
         // offsetX and offsetY are added as whole pixels on top of the enemy's own motion.
         this.posX += stepX + offsetX;
         this.posY += stepY + offsetY;
         // A non-bouncing enemy is parked once it passes bottomLimit or goes fully above the top.
         if (this.posY > GameConfig.bottomLimit && !this.bounces) {
            this.deactivate();
         }

         if (this.posY < -this.height && !this.bounces) {
            this.deactivate();
         }

         // A bouncing enemy is clamped and turned right. Others are parked only once they are
         // fully past the left edge.
         if (this.posX < GameConfig.leftLimit) {
            if (this.bounces) {
               this.posX = GameConfig.leftLimit;
               this.setState(4);
            } else if (this.posX < -this.width) {
               this.deactivate();
            }
         }

         // The mirror of the left check: a bouncer turns left, and any other enemy is parked once
         // posX passes rightLimit.
         if (this.posX > GameConfig.rightLimit - this.width) {
            if (this.bounces) {
               this.posX = GameConfig.rightLimit - this.width;
               this.setState(3);
            } else if (this.posX > GameConfig.rightLimit) {
               this.deactivate();
            }
         }

         // flashTimer runs 1 to 8, so a flash lasts eight frames. If the enemy was marked dead
         // meanwhile, it is freed here and nothing is drawn this frame.
         if (this.flashing) {
            ++this.flashTimer;
            if (this.flashTimer > 7) {
               this.flashTimer = 0;
               this.flashing = false;
               if (this.dead) {
                  GameCanvas.spawnDone = false;
                  this.deactivate();
                  this.active = false;
                  return 0;
               }
            }
         }

         // Each body copy uses the same size and sequence.
         for (int idx = 0; idx < this.partCount; ++idx) {
            this.drawFrame(g, this.image, this.posX + this.bodyParts[idx][0], this.posY + this.bodyParts[idx][1], sequence, this.width, this.height);
         }

         // Other types draw the overlay under the effects. Type 7 draws it after them, below.
         if (this.hurtEffect && this.type != 7) {
            this.hurtEffect = false;
            GfxUtil.drawImageClip(g, this.overlayImage, this.posX, this.posY, this.frameCoords[0], this.frameCoords[1], this.frameWidth, this.frameHeight);
         }

         for (int index = 0; index < this.effectOffsets.length; ++index) {
            this.spriteAnim.drawFrame(g, this.image, this.posX + this.effectOffsets[index][0], this.posY + this.effectOffsets[index][1], this.effectFrames, this.animFrame, this.animFrameEnd);
         }

         // Type 7 paints the overlay over both body copies, 29 pixels apart, then its frameCoords
         // clip 2 pixels lower, after the effects so that it covers them.
         if (this.type == 7 && this.hurtEffect) {
            this.hurtEffect = false;
            GfxUtil.drawImageClip(g, this.overlayImage, this.posX, this.posY, zeroOffset[0], zeroOffset[1], this.width, this.height);
            GfxUtil.drawImageClip(g, this.overlayImage, this.posX, this.posY + 29, zeroOffset[0], zeroOffset[1], this.width, this.height);
            GfxUtil.drawImageClip(g, this.overlayImage, this.posX, this.posY + 2, this.frameCoords[0], this.frameCoords[1], this.frameWidth, this.frameHeight);
         }

         return 0;
      } else {
         return 0;
      }
   }

   /**
    * One frame for the enemy, in order: sync the hit box, resolve collisions, move and draw, draw
    * the weapon and live shots, free a parked enemy, run the script, capture the player position,
    * and advance any death sequence.
    */
   public void render(Graphics g, GameScene gameScene, int offsetX, int offsetY) {
      // The box is synced before the move, so collisions use the position that was drawn last
      // frame.
      this.moveBounds(0, 0);
      this.checkCollisions(gameScene);
      this.updateAndDraw(g, this.currentSequence[this.sequenceIndex], offsetX, offsetY);
      this.weapon.draw(g, this.posX + this.weaponOffsetX, this.posY + this.weaponOffsetY, offsetX, offsetY);

      for (int i = 0; i < this.shotCount; ++i) {
         if (this.shots[i].posX > -40) {
            this.shots[i].render(g, offsetX, offsetY);
         }
      }

      // screenHeight + 40 is the parked Y set by deactivate. The enemy stays active until every
      // shot slot is back at -40, so its shots finish their flight. The count loop stops at the
      // first live shot.
      if (this.posY == GameConfig.screenHeight + 40) {
         int deadCount = 0;

         int i;
         for (i = 0; i < this.shotCount && this.shots[i].posX == -40; ++i) {
            ++deadCount;
         }

         if (deadCount == this.shotCount) {
            this.active = false;
            this.deactivate();
            return;
         }
      }

      // The script runs before the target is captured, so shots fired this frame aim at last
      // frame's player position.
      this.updatePattern();
      targetX = gameScene.posX;
      targetY = gameScene.posY;
      // Death sequence: the enemy flashes while deathTimer counts down from 50. On odd values it
      // drops a type 2 shot at a random point inside its box, which happens every other frame.
      if (this.state == -1) {
         this.flashing = true;
         --this.deathTimer;
         if (this.deathTimer % 2 == 1) {
            for (int i = 0; i < this.shotCount; ++i) {
               if (this.shots[i].posX == -40) {
                  int spawnX = this.posX + GameCanvas.randomInt(this.width);
                  int spawnY = this.posY + GameCanvas.randomInt(this.height);
                  this.shots[i].setup(2, spawnX, spawnY, 0, 0);
                  this.shots[i].setState(2);
                  break;
               }
            }
         }

         // deathTimer reaches 1 after 49 frames, with 25 sparks on the odd values. Type 8 then
         // becomes a type 9 enemy at the same spot. Any other type is marked dead and freed by the
         // flash timer in updateAndDraw within eight frames.
         if (this.deathTimer <= 1) {
            if (this.type == 8) {
               this.initialize(9, this.level, 0, this.posX, this.posY);
               this.loadImages(9);
               return;
            }

            this.setDead(true);
         }

      }
   }

   /**
    * Setting flashing starts the timer that frees the enemy once death is true.
    */
   public void setDead(boolean death) {
      this.dead = death;
      this.flashing = true;
   }

   /**
    * Advances the script by one frame. When the step's time is up, it moves to the next step and
    * applies that step's state. At the end of the script it picks a new one from the same patterns
    * row, with stepIndex back at 0 and the current state kept. Otherwise it runs the current
    * state's per-frame action.
    */
   public void updatePattern() {
      ++this.timer;
      if (this.timer > attackPatterns[this.pattern][this.stepIndex][1]) {
         ++this.stepIndex;
         this.timer = 0;
         if (this.stepIndex > attackPatterns[this.pattern].length - 1) {
            this.stepIndex = 0;
            this.pattern = patterns[this.patternIndex][GameCanvas.randomInt(patterns[this.patternIndex].length)];
         } else {
            this.setState(attackPatterns[this.pattern][this.stepIndex][0]);
         }
      } else {
         switch (this.state) {
            case 1:
            case 2:
               // A bouncing enemy moving vertically turns up below y 60 and down above y 0, so it
               // swings between the two. The fall-through into default only ends the switch.
               if (this.bounces) {
                  if (this.posY > 60) {
                     this.setState(1);
                  } else if (this.posY < 0) {
                     this.setState(2);
                  }
               }
            default:
               break;
            case 9:
               // Both muzzles of the pair fire aimed shots of the same randomly chosen type.
               this.spawnPoint = spawnIndexPairs[this.spawnSet][0];
               this.spawnKind = spawnTypes[this.spawnPhase][GameCanvas.randomInt(spawnTypes[this.spawnPhase].length)];
               this.fireShot(this.spawnKind);
               this.spawnPoint = spawnIndexPairs[this.spawnSet][1];
               this.fireShot(this.spawnKind);
               break;
            case 10:
               // Grows currentSpeedY by 12 and currentSpeedX by 5 in its own sign each frame,
               // without touching velocity. setState reloads both from speedX and speedY when the
               // next state below 10 begins.
               if (this.currentSpeedY > 0) {
                  this.currentSpeedY += 12;
               }

               if (this.currentSpeedX > 0) {
                  this.currentSpeedX += 5;
               }

               if (this.currentSpeedX < 0) {
                  this.currentSpeedX -= 5;
               }
               break;
            case 11:
               // Every third frame (timer 3, 6 and 9 in an {11, 10} step) fires a mirrored pair
               // plus an aimed shot. The first muzzle's sideways speed is 30 - 10 * timer, giving
               // 0, -30 and -60, and the second muzzle gets the negatives.
               if (this.timer % 3 == 0) {
                  this.spawnPoint = spawnIndexPairs[this.spawnSet][0];
                  this.spawnShot(1, this.posX + spawnPoints[this.spawnPoint][0], this.posY + spawnPoints[this.spawnPoint][1], 30 - this.timer * 10, 35 + this.level * 2);
                  this.fireShot(1);
                  this.spawnPoint = spawnIndexPairs[this.spawnSet][1];
                  this.spawnShot(1, this.posX + spawnPoints[this.spawnPoint][0], this.posY + spawnPoints[this.spawnPoint][1], -30 + this.timer * 10, 35 + this.level * 2);
               }
               break;
            case 13:
               if (this.timer % 5 == 0) {
                  this.spawnPoint = spawnIndexPairs[this.spawnSet][0];
                  this.fireShot(3);
                  this.spawnPoint = spawnIndexPairs[this.spawnSet][1];
                  this.fireShot(3);
               }
               break;
            case 14:
               // In a {14, 10} step this fires three volleys, at timer 3, 6 and 9.
               if (this.timer % 3 == 0) {
                  this.spawnPoint = spawnIndexPairs[this.spawnSet][0];
                  this.fireShot(3);
                  this.spawnPoint = spawnIndexPairs[this.spawnSet][1];
                  this.fireShot(3);
               }
               break;
            case 15:
               // Arms the weapon on each frame of the step. With duration 1 that happens once.
               this.weapon.setState(this.weaponType, 0);
               break;
            case 16:
               // This reads the third entry of the spawn set, so it needs a set with three indices
               // (sets 0 to 3).
               this.spawnPoint = spawnIndexPairs[this.spawnSet][2];
               this.spawnKind = spawnTypes[this.spawnPhase][0];

               // Spreads three shots from that muzzle at sideways speeds -25, 0 and 25, all
               // falling at 24.
               for (int shot = 0; shot < 3; ++shot) {
                  this.spawnShot(this.spawnKind, this.posX + spawnPoints[this.spawnPoint][0], this.posY + spawnPoints[this.spawnPoint][1], -25 + shot * 25, 24);
               }
               break;
            case 17:
               // Each muzzle gets four shots at sideways speeds 30, 10, -10 and -30, falling at 35
               // plus 2 per level. A shot is dropped if no slot is free.
               for (int shot = 0; shot < 4; ++shot) {
                  this.spawnShot(1, this.posX + spawnPoints[spawnIndexPairs[this.spawnSet][0]][0], this.posY + spawnPoints[spawnIndexPairs[this.spawnSet][0]][1], 10 - (shot - 1) * 20, 35 + this.level * 2);
               }

               for (int shot = 0; shot < 4; ++shot) {
                  this.spawnShot(1, this.posX + spawnPoints[spawnIndexPairs[this.spawnSet][1]][0], this.posY + spawnPoints[spawnIndexPairs[this.spawnSet][1]][1], 10 - (shot - 1) * 20, 35 + this.level * 2);
               }
         }
      }

   }

   /**
    * Moves every live shot to state 2.
    */
   private void releaseShots() {
      for (int i = 0; i < this.shotCount; ++i) {
         if (this.shots[i].posX > -40) {
            this.shots[i].setState(2);
         }
      }

   }

   /**
    * Resolves the hits between the enemy, its shots and the player's weapons, and stops at the
    * first one found. Returns 1 when the enemy is hit or the global flash is on, and -1 when the
    * player is hit by a shot or by contact. Otherwise it returns 0, including when the flash
    * ignores a live bullet.
    */
   public int checkCollisions(GameScene gameScene) {
      for (int i = 0; i < gameScene.bulletLimit; ++i) {
         if (gameScene.bullets[i].posX > 0 && !gameScene.bullets[i].exploding) {
            // A flashing enemy returns as soon as it meets any live bullet, so no other checks run
            // that frame.
            if (this.flashing) {
               return 0;
            }

            if (Rect.intersects(gameScene.bullets[i].hitBox, this.bounds)) {
               // takeDamage returns a value above 0 only on a kill, so a killing bullet gets state
               // 2 and any other hit state 3.
               if (this.takeDamage(gameScene.bullets[i].health) > 0) {
                  gameScene.bullets[i].setState(2);
               } else {
                  gameScene.bullets[i].setState(3);
               }

               return 1;
            }
         }

         // The missiles array shares the bullet loop index, so the length check keeps i inside it.
         if (i < gameScene.missiles.length && gameScene.missiles[i].posX > 0 && !gameScene.missiles[i].exploding) {
            if (this.flashing) {
               return 0;
            }

            if (Rect.intersects(gameScene.missiles[i].hitBox, this.bounds)) {
               this.takeDamage(gameScene.missileDamage);
               gameScene.missiles[i].setState(2);
               return 1;
            }
         }

         // Enemy shots are tested only at indices below both bulletLimit and shotCount.
         if (i < this.shotCount && this.shots[i].posX > 0 && !this.shots[i].exploding) {
            for (int hit = 0; hit < gameScene.hitbox.length; ++hit) {
               if (Rect.intersects(gameScene.hitbox[hit], this.shots[i].hitBox)) {
                  if (GameCanvas.cheatOn) {
                     return 0;
                  }

                  // The hitting shot gets state 2 when gameScene.takeDamage returns above 0, and
                  // state 3 otherwise.
                  if (gameScene.takeDamage(this.shots[i].health) > 0) {
                     this.shots[i].setState(2);
                  } else {
                     this.shots[i].setState(3);
                  }

                  return -1;
               }
            }
         }
      }

      // While the global flash is on, every live shot is released and the enemy, until it dies,
      // loses 25 health each frame.
      if (GameCanvas.flashing) {
         this.releaseShots();
         if (this.state >= 0 && !this.dead) {
            this.takeDamage(25);
         }
         return 1;
      } else {
         // While the beam overlaps, each frame adds 5 points, applies beamDamage and places a
         // spark at a random point inside the enemy, if a bullet slot is free.
         if (gameScene.beam.active && gameScene.fireMode == 1 && Rect.intersects(gameScene.beam.hitboxes[0], this.bounds)) {
            ResultPanel.addScore(5);
            int bulletIdx = gameScene.spawnBullet(2, this.posX + GameCanvas.randomInt(this.width), this.posY + GameCanvas.randomInt(this.height), 0, 0);
            if (this.takeDamage(gameScene.beamDamage) > 0) {
               if (bulletIdx >= 0) {
                  gameScene.bullets[bulletIdx].setState(2);
               }
            } else if (bulletIdx >= 0) {
               gameScene.bullets[bulletIdx].setState(3);
            }
         }

         // Overlap with the armed weapon costs the player 200 on every frame it lasts, and a spark
         // appears on the player.
         if (this.weapon.active) {
            for (int i = 0; i < gameScene.hitbox.length; ++i) {
               if (Rect.intersects(this.weapon.hitboxes[0], gameScene.hitbox[i])) {
                  int bulletIdx = gameScene.spawnBullet(2, gameScene.posX + GameCanvas.randomInt(GameScene.playerWidth), gameScene.posY + GameCanvas.randomInt(GameScene.playerHeight), 0, 0);
                  if (bulletIdx >= 0) {
                     gameScene.bullets[bulletIdx].setState(2);
                  }

                  if (GameCanvas.cheatOn) {
                     return 0;
                  }

                  gameScene.takeDamage(200);
                  return 0;
               }
            }
         }

         // An enemy in a negative state deals no contact damage.
         if (this.state < 0) {
            return 0;
         } else {
            for (int i = 0; i < gameScene.hitbox.length; ++i) {
               if (Rect.intersects(gameScene.hitbox[i], this.bounds)) {
                  if (GameCanvas.cheatOn) {
                     // This always reuses the last shot slot, whether or not it is in flight.
                     this.shots[this.shotCount - 1].setup(2, this.posX, this.posY, 0, 0);
                     if (this.takeDamage(gameScene.ramDamage) > 0) {
                        this.shots[this.shotCount - 1].setState(2);
                     } else {
                        this.shots[this.shotCount - 1].setState(3);
                     }

                     return 0;
                  }

                  // Types 7 and 9 have contactDamage 0, so touching them costs nothing.
                  gameScene.takeDamage(this.contactDamage);
                  return -1;
               }
            }

            return 0;
         }
      }
   }

   /**
    * Subtracts damage and flags the hurt overlay. Returns 0 while health stays at 1 or more, 3
    * when a bouncing enemy dies (its weapon and shots are cleared and the -1 sequence starts), and
    * 2 when any other enemy dies and is parked. Health can end below zero: 30 minus 50 leaves -20.
    */
   private int takeDamage(int damage) {
      this.health -= damage;
      if (!this.hurtEffect) {
         this.hurtEffect = true;
      }

      if (this.health < 1) {
         ResultPanel.countKill();
         GameCanvas.rewardType = this.rewardType;
         if (this.bounces) {
            ResultPanel.addScore(50);
            this.weapon.deactivate();
            this.resetShots();
            this.setState(-1);
            return 3;
         }

         // Only types 0, 1 and 4 set dropsOnDeath, so only they leave a pickup at their corner.
         if (this.dropsOnDeath) {
            GameCanvas.spawnPickup(this.type, this.posX, this.posY);
         }

         ResultPanel.addScore(20);
         this.deactivate();
         return 2;
      } else {
         return 0;
      }
   }
}
