/*
 * Runs the game's screens on one full-screen canvas. A thread started by start() loops on repaint
 * and serviceRepaints, and paint() is the state machine: it draws and advances the screen named by
 * gameState, and state 5 holds the play substates from stage setup to game over. Key events only
 * record codes in pendingKey and lastKey, and paint reads and clears them. changeState and
 * setSubState raise flags so each screen runs its setup once, and a frame-time sum raises
 * repaintDue and needRedraw once per logic tick. initLevel loads the layer images and turns one
 * line of the map text into timed spawn rows, which updateMapSpawns reads during play.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that start() can drive the repaint loop in run() from its own thread.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private GameMIDlet midlet;
    /**
     * run() keeps looping only while this field still refers to the thread that is running it, so
     * stop() ends the loop by clearing it and start() replaces it with a new thread.
     */
    public volatile java.lang.Thread thread = null;

    //GRAPHICS Tile layers: tile size and scroll speed
    public static int tileWidth = 176;
    public static int tileHeight = 280;
    /**
     * tileSpeed and objectSpeed are multiplied by 100 before drawBackground passes them to
     * drawMoving. loadLevel sets all of these per mapId.
     */
    public static int tileSpeed = 1;
    public static boolean showObjects = true;
    public static int objectWidth = 176;
    public static int objectHeight = 280;
    public static int levelSpeed = 0;
    public static int objectSpeed = 1;

    //GAME_INTERFACE
    private static final byte[][] stateGroups = new byte[][] {
            {0},
            {1},
            {3},
            {12, 7, 8, 6},
            {5, 10},
            {15, 11}
    };

    //SOUND
    private static String bgmPath, bossMusicPath, logoMusicPath, starMusicPath, upMusicPath, gameOverMusicPath;
    //Gameplay variables
    private static int mapId;

    // INPUT
    private static int pendingKey = 999;
    /**
     * 999 means no key. pendingKey holds a press until a paint branch handles it and resets it,
     * and changeState also clears it. lastKey keeps the code until keyReleased, so play can read a
     * held direction on every paint.
     */
    private static int lastKey = 999;

    //FLICKER_TIMING
    private static int frameCounter = 0;
    private int frameTimer = 0;		//Time spent on current frame
    private int frameDelta = 0;			//time elapsed since the previous frame
    /**
     * timeReached adds to this and changeState zeroes it, so each screen's wait counts from when
     * that state was entered.
     */
    private long elapsedMillis = 0;
    /**
     * True for one paint per logic tick and on the first paint after changeState. Screens that
     * draw only under it redraw at the tick rate.
     */
    private boolean repaintDue = true;
    /**
     * Set by setSubState. Play substates use it to run their setup code once, and the end of state
     * 5 clears it.
     */
    private boolean enterState = true;
    /**
     * Raised on each logic tick and by setSubState. Play substates draw and advance only while it
     * is true, and they clear it.
     */
    private boolean needRedraw = true;
    /**
     * Set by changeState so that the pacing block at the end of paint skips one pass. firstPaint
     * and repaintDue then stay true for the new state's first paint.
     */
    private static boolean skipFrame = false;
    /**
     * Set by setSubState so that the end of state 5 keeps enterState and needRedraw true for the
     * new substate's first paint instead of clearing them.
     */
    private static boolean skipDraw = false;
    /**
     * True on the first paint of a state. The pacing block at the end of paint clears it unless
     * skipFrame is set.
     */
    private boolean firstPaint = true;
    /**
     * Time of the previous loop pass in run, used to compute frameDelta.
     */
    private long lastTick = 0;
    /**
     * In play it is set to 0 in substate 1 and goes down by one per tick, so there it is zero or
     * negative.
     */
    public static int timer = 0;	//GENERAL_PURPOSE_TIMER_(Game_State)

    //BOMB_FLASH
    public static boolean flashing = true;
    /**
     * Current phase of drawBombFlash, 0 to 3. flashTicks counts the ticks spent in that phase.
     */
    private static int flashPhase = 0;
    private static int flashTicks = 0;
    /**
     * A phase lasts its value plus one tick, so a whole flash takes 4 + 5 + 11 + 4 = 24 play
     * ticks.
     */
    private static int[] phaseDurations = { 3, 4, 10, 3 };

    public static Image splashImage;
    public static Image pickupImage;
    public static Image columnImage;
    private static Image uiImage;
    private static Image backdropImage;
    private static Image tileImage;
    private static Image objectImage;
    public static Image playerImage;
    public static Image hudImage;
    public static Image enemyImage;
    public static Image bulletImage;
    public static Image bossOverlay;
    public static Image smokeImage;
    public static Image secondBossImage;
    public static Image tankImage;
    public static Image bossImage;
    public static Image secondBossOverlay;
    public static Image spriteSheet;
    public static Image arrowImage;
    public static Image coinImage;
    public static Image introLogo;
    public static Image introFrame;
    public static Image flashImage;

    static {
        // Loaded when the class is initialised, so the logo state has an image before any
        // changeState. changeState later replaces splashImage when the state group changes.
        splashImage = loadImage("/monternet.png");
    }
    
    //DYNAMIC_ELEMENTS_OBJECTS
    public GameScene player;
    
    /**
     * 12 enemy slots. The loops in play and in initLevel also index the shorter tanks, groups and
     * pickups arrays from the same counter, guarded by their lengths.
     */
    public Enemy[] enemies = new Enemy[12];
    /**
     * Static because the static spawnPickup reaches it. initLevel refills it with new Pickup
     * objects.
     */
    private static Pickup[] pickups = new Pickup[5];
    public EnemyTank[] tanks = new EnemyTank[5];
    public UnitGroup[] groups = new UnitGroup[5];
    /**
     * Seeded from the clock, so randomInt gives a different sequence on each run.
     */
    private static Random random = new Random(System.currentTimeMillis());

    // MENU_SYSTEM - Simple menu management
    private String[] menuLabels = {"\u5F00  \u59CB", "\u8BBE  \u7F6E", "\u6392  \u540D", "\u5E2E  \u52A9", "\u9000  \u51FA" };
	//start,setting,score,help,exit
   
    private byte[] menuIds = {2, 6, 7, 8, 9};
    /**
     * getValue gives the menuIds entry of the selected label. State 3 passes it straight to
     * changeState, so each id is a gameState number.
     */
    private Carousel mainMenu;

    /**
     * Index 2 is rewritten before the pause menu is shown so that it matches optionValues[0].
     */
    private String[] pauseMenuLabels = {"\u7EE7\u7EED\u6E38\u620F", "\u6E38\u620F\u5E2E\u52A9", "\u58F0\u97F3:\u6253\u5F00", "\u56DE\u4E3B\u83DC\u5355" };
	//continueplay,help,soundon,back
   
    private byte[] pauseMenuIds = { 5, 11, -1, 3 };
    /**
     * Its ids are read in state 10: 5 and 3 and 11 are gameStates, and -1 toggles sound.
     */
    private PanelWidget pauseMenu;

    // GAME_STATE management
    private int gameState = 0;	    // Current screen/state
    /**
     * Used only inside gameState 5: 0 new game, 1 timer reset, 2 stage intro, 4 play, 5 results, 6
     * run off screen, 7 game over.
     */
    private int subState = 0;		// Current substate for state machine

    // MAP
    public static boolean bombActive = true;
   
   /**
    * readMap fills this with one encoded spawn row per map entry and blanks the rest.
    * updateMapSpawns ends the stage at the first empty row.
    */
   private String[] mapRows = new String[60];
    private int mapFirstRow = 0;
	

    // FILE_IO
    public InputStream mapStream;
    /**
     * readMap opens this only when mapId is 1 and keeps it open. Each later readMap call therefore
     * continues from the next line of the same file.
     */
    public InputStreamReader mapReader;
   
    public StringBuffer lineBuffer = new StringBuffer();
    public String mapText = new String();
    private String mapPath = "/m.txt";


    // UI_SCREENS
    private ScrollMenu textScreen;	// Help and credits text

    /**
     * Created fresh each time substate 2 begins and dropped when the intro's second pass ends.
     */
    private Layer stageScreen;	// Level intro (show level number)

    /**
     * Reused for every game over. Substate 7 calls restart on it once the wait ends, so the next
     * game over starts from the first move.
     */
    private Mover gameOverSprite; //scroll Game over
	/**
	 * Static, and built once in the constructor. Its scores are loaded there and saved at several
	 * state exits.
	 */
	private static HighScoreTable scoreScreen;
    // CORE_SYSTEMS
    public static SettingsScreen settingsScreen; //settings
    
	/**
	 * Builds the menus and the two scroll layers, loads the saved scores, and reads every image
	 * from the packed resource. loadImageAt returns null for an image it cannot read. Other
	 * exceptions are caught and printed, and the fields after the failing call stay unassigned.
	 */
	public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;

        mainMenu = new Carousel(75, 127, menuLabels, menuIds);
        settingsScreen = new SettingsScreen();

        scoreScreen = new HighScoreTable();
        scoreScreen.loadScores(GameConfig.recordStoreName);

        pauseMenu = new PanelWidget(63, 68, pauseMenuLabels, pauseMenuIds);

        gameOverSprite = new Mover();
        // Both layers must exist before substate 0, which calls setView on them, and before
        // loadLevel.
        tileLayer = new ScrollLayer();
        objectLayer = new ScrollLayer();


        try {

            bgmPath = "/bmusic.mid";
            bossMusicPath = "/boss.mid";
            logoMusicPath = "/logo.mid";
            starMusicPath = "/star.mid";
            upMusicPath = "/up.mid";
            gameOverMusicPath = "/gameover.mid";

            // Each number is a byte offset into the packed resource that loadImageAt reads.
            uiImage = loadImageAt(48389);
            backdropImage = loadImageAt(33178);
            pickupImage = loadImageAt(53238);
            columnImage = loadImageAt(69210);
            playerImage = loadImageAt(47489);
            hudImage = loadImageAt(34414);
            enemyImage = loadImageAt(51057);
            bulletImage = loadImageAt(50637);
            bossOverlay = loadImageAt(2648);
            smokeImage = loadImageAt(7081);
            secondBossImage = loadImageAt(32874);
            tankImage = loadImageAt(7411);
            bossImage = loadImageAt(64146);
            secondBossOverlay = loadImageAt(59084);
            spriteSheet = loadImageAt(57498);
            arrowImage = loadImageAt(62679);
            coinImage = loadImageAt(56471);
            introLogo = loadImageAt(41403);
            introFrame = loadImageAt(37693);
            flashImage = loadImageAt(35096);

        } catch (Exception e) {
            System.out.println("Static error:    " + e.getMessage());
        }
    }


    /**
     * Called when the canvas is hidden. It acts only during active play (state 5, substate 4): it
     * opens the pause menu, stops the sound, and sets needMusic so the music starts again when
     * play resumes.
     */
    public void hideNotify() {

        if (gameState == 5 && subState == 4) {
            showPauseMenu();
            settingsScreen.stopSound();
            needMusic = true;
        }
    }

    public void showPauseMenu() {
        // Index 2 of pauseMenuLabels is the sound item. Its text is refreshed from optionValues[0]
        // before the pause menu is shown; a value of 1 goes with the sound stopped.
        pauseMenuLabels[2] = (SettingsScreen.optionValues[0] == 1) 
            ? "\u58F0\u97F3:\u5173\u95ED" : "\u58F0\u97F3:\u6253\u5F00";

        // State 10 is the pause menu. changeState clears pendingKey, so the key that opened the
        // menu is not handled again there.
        changeState(10);
    }

    /**
     * lastTick is set before the thread starts, so the first frameDelta covers only the time since
     * start.
     */
    public synchronized void start() {
        thread = new java.lang.Thread(this);
        lastTick = System.currentTimeMillis();
        thread.start();
    }

	 /**
	  * The loop has no sleep. frameDelta carries the real time between passes into paint, which
	  * uses it for tick pacing and for timeReached. If a pass takes 20 ms, frameDelta is 20 on the
	  * next paint.
	  */
	 public void run() {
        java.lang.Thread currentThread = java.lang.Thread.currentThread();

        while (currentThread == thread) {
            long now = System.currentTimeMillis();

            frameDelta = (int) (now - lastTick);


            repaint();
            // Waits until paint has run for this pass. Because lastTick is taken afterwards, the
            // next frameDelta includes the paint time.
            serviceRepaints();
            lastTick = now;
        }
    }

    
    /**
     * Runs the branch for the current gameState, then the pacing block. changeState and
     * setSubState only set fields, so a new state's branch runs on the next call.
     */
    public void paint(Graphics g) {
		
        try {
            switch (gameState) {
                /* -------------------- Logo / Splash -------------------- */


                case 0:
                    // The logo is drawn once. Later paints leave the screen as it is and only
                    // count time.
                    if (firstPaint) {

                        g.setColor(0xffffff);
                        g.fillRect(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);

                        GfxUtil.drawImageClip(g, splashImage, 30, 60, 0, 0, 116, 80);

                        elapsedMillis = 0;

                        // Play logo music
                        SettingsScreen.playEffect(logoMusicPath);
                    }

                    // After 1500 ms of summed frame time, moves to the second splash. changeState
                    // clears pendingKey, so a key pressed on that same paint does not then jump to
                    // state 3.
                    if (timeReached(1500)) {
                        changeState(1);
                    }
                    // Any key skips straight to the main menu.
                    if (pendingKey != 999) changeState(3);

                    break;

                case 1:
                    if (firstPaint) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);

                        GfxUtil.drawImageClip(g, splashImage, 26, 65, 0, 0, 123, 74);
                    }
                    // The second splash goes to the main menu after 1200 ms, or at once on a key.
                    if (timeReached(1200)) changeState(3);
                    if (pendingKey != 999) changeState(3);
                    break;

                /* -------------------- Start game -------------------- */
				
                case 2:
				// The menu's start entry leads here, and this forwards to state 15 without drawing
				// anything.
				changeState(15);
				
                    break;
               
				
                case 3:
					if (firstPaint) {

						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						g.setColor(0);
						g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					}

					// The backdrop, menu and soft-key label are redrawn once per tick. The clear
					// to black above runs only on the state's first paint.
					if (repaintDue) {
						timer--;

						GfxUtil.drawImageClip(g, splashImage, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);


						mainMenu.paint(g);

						GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);

					}

					if (pendingKey != 999) {

                    // Down and up move the selection, and fire or either soft key picks it.
                    switch (pendingKey) {

                        case -2: // down
                        case 56:
                            mainMenu.next();

                            break;
                        case -1: // up
                        case 50:							
                            mainMenu.previous();
                            break;

                        case -6: 
                        case -5: 
                        case 53:

							// Goes to the state id of the selection: 2 leads on to 15, and 6, 7, 8
							// and 9 are the options, high score, help and quit states.
							changeState(mainMenu.getValue());

							break;
                    }
						// The key is consumed and the menu is repainted at once, so a move shows
						// without waiting for the next tick.
						pendingKey = 999;
						mainMenu.paint(g);

					}
					break;
					
                // Draws a text on a white screen and moves to 14, which moves on to state 5 with
                // substate 0. The text therefore stays on screen while the next paints run the
                // setup in substate 0.
                case 4:
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0, 0, 0);

                    GfxUtil.drawString(g, "读取中...", 64, 145);

                    changeState(14);

                    break;

                case 5:
                    switch (subState) {

                        case 0:

                            // New-game setup: resets the spawn cursor and the scroll origin, and
                            // starts from map 1.
                            mapIndex = 0;
                            mapFirstRow = 0;
                            // Closing the stream and nulling the reader while mapId is 1 makes
                            // readMap reopen the map file and read its first line.
                            try { if (mapStream != null) mapStream.close(); } catch (Exception e) { e.printStackTrace(); }
                            mapStream = null;
                            mapReader = null;
                            mapId = 1;

                            firstStage = true;

                            // Clears the score panel and starts its record for stage 1.
                            ResultPanel.reset();
                            ResultPanel.startStage(mapId);

                            player = new GameScene();
                            // player must exist before initLevel, because initLevel calls
                            // resetPlayer and player.resetEnemies.
                            player.loadStage(playerSlot);

                            // initLevel also creates new enemy, tank, group and pickup objects.
                            // Substate 4 reads their active flags, so these arrays must be filled
                            // first.
                            initLevel(mapId);
                            // Slot 2 of ResultPanel holds the lives, and each lost life in
                            // substate 4 lowers it by one.
                            ResultPanel.setLives(4);


                            player.setPosition(80, 208);
                            player.setState(-1);
                            player.setWeapon(0);

                            resetPlayer(true);

                            // setSubState also sets skipDraw, so substate 1 still finds enterState
                            // and needRedraw true on the next paint.
                            setSubState(1);

                            // Substate 4 reads needMusic once to start the normal music, because
                            // bossSpawned is false.
                            needMusic = true;
                            bossSpawned = false;


                            tileLayer.setView(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            objectLayer.setView(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
							
                            break;

                        case 1:
                            // Spawn times in updateMapSpawns count ticks from this reset.
                            timer = 0;
                            setSubState(2);
                            break;
							
                        case 2:
                            if (enterState) {

                                // Drawn once on entry, so the HUD stays under the intro, which
                                // redraws only the background and the intro image.
                                drawHud(g);


                                stageScreen = new Layer();
                                stageScreen.start();

                                SettingsScreen.playEffect(starMusicPath);

                                // Sets up the first pass: entry 0 of the row is set to 0 and entry
                                // 2 to GameConfig.stageIntroTicks. The second pass changes these
                                // to 58 and GameConfig.stageStartTicks.
                                stageIntroFrames[0][0] = 0;
                                stageIntroFrames[0][2] = GameConfig.stageIntroTicks;
                            }

                            if (needRedraw) {

                                drawBackground(g, 0, 0);

                                if (firstStage) {
                                    // Draws mapId - 1 from uiImage, and only during the first
                                    // pass.
                                    GfxUtil.drawNumber(g, uiImage, mapId - 1, 84, 82, 0, 17, 12, 13);
                                }

                                // Two passes. The first also draws the stage number. When it
                                // finishes, stageIntroFrames is changed and the same stageScreen
                                // plays once more before play starts.
                                int result = stageScreen.drawFrame(g, uiImage, 65, 80, stageIntroFrames, 58, 17);

                                if (result == 1) {
                                    if (firstStage) {
                                        firstStage = false;
                                        stageIntroFrames[0][0] = 58;
                                        stageIntroFrames[0][2] = GameConfig.stageStartTicks; 
                                        stageScreen.start();
                                    } else {
                                        // Second pass finished: the intro is dropped and play
                                        // begins in substate 4.
                                        stageScreen.restart();
                                        stageScreen = null;
                                        setSubState(4);
                                    }
                                }
                            }
                            break;

                        case 4:
                            // Set by stage setup, by the pause menu, by hideNotify and by the
                            // first boss spawn. The music is started here once, with the boss
                            // track when bossSpawned is true.
                            if (needMusic) {
                                needMusic = false;

                                if (bossSpawned) {
                                    SettingsScreen.playSound(bossMusicPath);
                                } else {
                                    SettingsScreen.playSound(bgmPath);
                                }
                            }

                            // This runs on every paint, not only on ticks, so the player's
                            // direction follows the held key. keyReleased sets state 0 again.
                            if (lastKey != 999) {
                                switch (lastKey) {
                                    case -4: case 54: 
                                        player.setState(4);
                                        break;
                                    case -3: case 52:
                                        player.setState(3);
                                        break;
                                    case -2: case 56: 
                                        player.setState(2);
                                        break;
                                    case -1: case 50: 
                                        player.setState(1);
                                        break;
                                }
                            }

                            if (pendingKey != 999) {
                                switch (pendingKey) {
                                    // Fire tries to start a bomb.
                                    case -5: case 53: 
                                        // A charge starts the flash sequence in drawBombFlash
                                        // only while none is running. drawBombFlash clears
                                        // bombActive when its last phase ends.
                                        if (!bombActive && player.tryConsumeCharge()) {
                                            bombActive = true;
                                        }
                                        break;
                                   // Either soft key opens the pause menu with the sound label
                                   // refreshed.
                                   case -6: case -7: 

                                        pauseMenuLabels[2] = (SettingsScreen.optionValues[0] == 1) 
                                            ? "\u58F0\u97F3:\u5173\u95ED" : "\u58F0\u97F3:\u6253\u5F00";

                                        if (SettingsScreen.optionValues[0] == 1) {
                                            pauseMenuLabels[2] = "\u58F0\u97F3:\u5173\u95ED";

                                        }


                                        changeState(10);
                                        break;
                                }
                                pendingKey = 999; 
                            }

                            // Everything below runs once per logic tick: background, automatic
                            // fire, tanks, enemies, groups, pickups, player, spawns, life loss,
                            // bomb flash and HUD, in that drawing order.
                            if (needRedraw) {
                                needRedraw = false;

                                drawBackground(g, timer, 0);
                                // Fires when the count goes past fireCooldown, so a cooldown of 3
                                // fires on every 4th tick.
                                frameCounter++;
                                if (frameCounter > player.fireCooldown) {
                                    player.fire();
                                    frameCounter = 0;
                                }

                                // Tanks are updated and drawn first, so the player image and the
                                // enemies drawn later appear over them.
                                for (int index = 0; index < tanks.length; index++) {
                                    if (tanks[index].active) {
                                        System.out.println("tank "+index);
                                        tanks[index].update(tileLayer, tanks, tanksOnSprites);
                                        tanks[index].render(g, player, scrollX/2, scrollY/2);
                                    }
                                }

                                // Draws a fixed 15x21 region of playerImage offset by (26, 22)
                                // from the player's position, before the enemies and player.paint.
                                GfxUtil.drawImageClip(g, playerImage, player.posX + 26, player.posY + 22, 118, 0, 15, 21);

                                // One loop over the 12 enemy slots also drives the 5 groups and
                                // the 5 pickups. The index checks keep it inside their shorter
                                // arrays.
                                for (int index = 0; index < enemies.length; index++) {
                                    if (enemies[index].active) {
                                        enemies[index].render(g, player, scrollX/2, scrollY/2);
                                    }
                                    if (index < groups.length) {
                                        if (groups[index].active) {
                                            groups[index].updateAndPaint(g, player, scrollX/2, scrollY/2);
                                        }
                                    }
                                    if (index < pickups.length) {
                                        if (pickups[index].active) {
                                            pickups[index].updateAgainst(g, player, scrollX/2, scrollY/2);
                                        }
                                    }
                                }


                                player.paint(g, scrollX/2, scrollY/2);

                                // Spawning stops once spawnDone is set by the last tank type or a
                                // bouncing enemy. From then on the stage ends only through that
                                // enemy's own code.
                                if (!spawnDone) {
                                    updateMapSpawns(timer);
                                }
                                // Decremented after updateMapSpawns, so the first play tick checks
                                // the spawns with time 0.
                                timer--;


                                // finished marks a lost life, and lives are kept in ResultPanel
                                // slot 2. cheatOn skips losing it and the game-over check.
                                // resetPlayer(false) runs in both cases and refills charge to 3
                                // and the weapon to 0.
                                if (player.finished) {

                                    // Cleared at once so that one death costs only one life.
                                    player.finished = false;
                                    if (!cheatOn) {
                                        ResultPanel.setLives(ResultPanel.getSlotValue(2) - 1);
                                        if (ResultPanel.getSlotValue(2) <= 0) {
                                            setSubState(7); // Game Over state
                                        }
                                    }
                                    resetPlayer(false);
                                }

                                // drawBombFlash clears bombActive itself when its last phase ends.
                                if (bombActive) {
                                    drawBombFlash(g);
                                }

                                drawHud(g);

                                // Soft-key label drawn last so that it sits over the play area.
                                GfxUtil.drawImageClip(g, uiImage, 4, 191, 35, 80, 34, 13);
                            }
                            break;

                        case 5: // Level complete (show results)

                            // Results setup runs once: a still background and the HUD, then the
                            // music is replaced by the stage-clear effect.
                            if (enterState) {

                                System.out.println("bGameStateDoOnce  ");
								
                                drawBackground(g, 0, 0);

                                drawHud(g);

                                settingsScreen.stopSound();
                                SettingsScreen.playEffect(upMusicPath);
                            }

                            // animatePanel returns true when the results animation has finished.
                            if (ResultPanel.animatePanel(g, uiImage)) {
                             
							 // updateMapSpawns raised mapId when the map ran out. Past 2 the run
							 // ends in the credits instead of loading another stage.
							 if (mapId > 2) {
                                    changeState(13); // Credits / Win state
                                    mapId=1;
                                    // Returning skips the rest of paint, including the pacing
                                    // block. changeState has already set firstPaint and repaintDue
                                    // for state 13.
                                    return;
                                }

                                // Loads the next map, which readMap takes as the next line of the
                                // open map file, and goes back to substate 1 to reset the timer
                                // and show the intro.
                                ResultPanel.startStage(mapId);

                                initLevel(mapId);
                                setSubState(1);

                            }

                            break;

                        case 6:
                            if (enterState) {
                                // On entry the player switches to state -2, and after that only
                                // the background, the player and the HUD are drawn.
                                player.setState(-2);
                                player.resetEnemies();

                            }

                            if (needRedraw) {

                                timer--;

                                drawBackground(g, timer, 0);
                                player.paint(g, 0, 0);
                                drawHud(g);

                                // Once the player is fully above the top edge, the results screen
                                // starts.
                                if (player.posY <= -GameScene.playerHeight) {
                                    setSubState(5);
                                }
                            }
                            break;

                        case 7: // Game Over

                            if (enterState) {

                                // The music is stopped and the game-over effect is played once,
                                // and the sprite is placed at (45, 20).
                                settingsScreen.stopSound();
                                SettingsScreen.playEffect(gameOverMusicPath);
                                gameOverSprite.setPosition(45, 20);
                            }

                            drawBackground(g, 0, 0);

							// One row used by drawMoving for the game-over image.
							int[][] layout = { 
								{0, 65, 1}
							};
							
                           
                            // Phases 0, 1 and 2 play the three moves of the game-over image. Phase
                            // 3 keeps drawing the last move (the check uses >= 2) while it waits
                            // GameConfig.gameOverMillis.
                            if (gameOverPhase == 0) {
                                if (gameOverSprite.drawMoving(g, uiImage, layout, 85, 15, 45, 93, 0, 15) >= 2) {
                                    gameOverPhase = 1;
                                }
                            }
                            if (gameOverPhase == 1) {
                                if (gameOverSprite.drawMoving(g, uiImage, layout, 85, 15, 45, 90, 0, -1) >= 2) {
                                    gameOverPhase = 2;
                                }
                            }

                            if (gameOverPhase >= 2) {
                               if (gameOverSprite.drawMoving(g, uiImage, layout, 85, 15, 45, 93, 0, 1) >= 2) {
                                    gameOverPhase = 3;
                                }
                            }

                            if (gameOverPhase == 3) {
                                if (timeReached(GameConfig.gameOverMillis)) {
                                    gameOverPhase = 0;
                                    // gameOverPhase and gameOverSprite are reset here so that
                                    // the next game over starts from the first move.
                                    gameOverSprite.restart();

                                    // A rank of 0 or more means the score fits the table, so name
                                    // entry comes next; otherwise the game goes back to the main
                                    // menu.
                                    if (ResultPanel.rankScore(scoreScreen) >= 0) {
                                        changeState(12); // High score entry
                                    } else {
                                        changeState(3); // Back to main menu
                                    }
                                }
                            }
                            break;
                    }

                    // Clears the entry flags after each paint of state 5, except on a paint where
                    // setSubState ran. That paint's skipDraw keeps them true for the new substate.
                    if (!skipDraw) {
                        enterState = false;
                        needRedraw = false;
                    } else {
                        skipDraw = false;
                    }
                    break;

                case 6: // Options screen (sound settings)

                    // Options are redrawn once per tick with both soft-key labels.
                    if (repaintDue) {
                        settingsScreen.paint(g);
                        GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                        GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {
						
                            // Left adjusts option 0, right adjusts option 1, and up or down
                            // adjusts option 2.
                            case -3: 
                            case 52:
                                settingsScreen.adjustOption(0);  
                                break;
							
								
                            case -4: 
                            case 54:
                                settingsScreen.adjustOption(1); 
                                break;
								
								
                            case -2: 
                            case -1: 
                            case 56:
                            case 50:
                                settingsScreen.adjustOption(2);  
                                break;
								
                            case -5:
                            case -6: 
                            case -7: 
                            case 53: // Fire/Enter to exit

                                // Leaving the options screen writes through scoreScreen.saveScores
                                // with GameConfig.recordStoreName.
                                if (scoreScreen != null) {
                                    scoreScreen.saveScores(GameConfig.recordStoreName); 
                                }
                                changeState(3); // Back to main menu
                                break;
												
                        }
						
                        pendingKey = 999; 
                    }
                    break;

                case 7: // High score screen

                    // The table is drawn once, because it does not change while shown.
                    if (firstPaint) {
                        firstPaint = false;

                        scoreScreen.drawTable(g, backdropImage);
                        GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                        GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {

                            case -5: // Fire pressed
                            case -6:
                            case -7:
                            case 53:
                                changeState(3); // Return to main menu
                                break;
                        }
					  pendingKey = 999; 
                    }
                    break;

                case 8:
                    if (firstPaint) {
                        // A new scroller is made on each entry and loaded with
                        // GameConfig.helpLines, then dropped on exit.
                        textScreen = new ScrollMenu(GameConfig.screenWidth, GameConfig.screenHeight);
                        textScreen.setItems(GameConfig.helpLines);
                    }

                    if (repaintDue) {
                        textScreen.paint(g);
                        GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                        GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {

                            case -2: case 56: // down
                                // Scrolling goes through static methods, not through the
                                // textScreen instance.
                                ScrollMenu.scrollDown();
                                break;
                            case -1: case 50:	
                                ScrollMenu.scrollUp();
                                break;

                            case -5:
                            case -6:
                            case -7:
                            case 53:

                                textScreen = null;

                                changeState(3); 
                                break;
                        }
                        pendingKey = 999; 
                    }
                    break;

                case 9:
                    // Asks the midlet to quit, and nothing more is drawn.
                    midlet.quit();
                    break;
					
					

                case 10:

                    if (repaintDue) {
                        // Sound stays stopped while the menu is open, and needMusic makes substate
                        // 4 restart the music on return.
                        settingsScreen.stopSound(); 

                        needMusic = true;
       
                        pauseMenu.paint(g);
						

                        GfxUtil.drawImageClip(g, uiImage, 4, 186, 0, 80, 34, 13);
						GfxUtil.drawImageClip(g, uiImage, 137, 186, 70, 80, 34, 13);
                        repaintDue = false;
                    }

                    if (pendingKey != 999) {

                        // keyHistory is a 4-entry ring written at keyIndex. The check compares
                        // fixed positions 0 to 3, so the code is recognised only when it is typed
                        // starting with keyIndex at 0, which a select key restores.
                        keyHistory[keyIndex] = pendingKey;

                        boolean isCodeMatch = (keyHistory[0] == 51 && keyHistory[1] == 55 && keyHistory[2] == 51 && keyHistory[3] == 54); // "3736"
 						
							
                        // Each match flips cheatOn, so entering the code again turns it back off.
                        if (isCodeMatch) {

                            if (cheatOn){
								cheatOn = false;
							}else{
								cheatOn = true;
							} 
   
							
						}
						
						
						System.out.println("key_press "+pendingKey+" getKey[0] "+keyHistory[0]+" getKey[1] "+keyHistory[1]+" getKey[2] "+keyHistory[2]+" getKey[3] "+keyHistory[3]);
                        keyIndex++;
                        // Wraps the ring index after the fourth key.
                        if (keyIndex >= 4) {
                            keyIndex = 0;
                        }
					
                        switch (pendingKey) {
					
                            // A select key also resets the ring index.
                            case -5: 	case -6: case 53: 	

                                keyIndex = 0;

                                // The selected entry returns its pauseMenuIds value. 5, 3 and 11
                                // are gameState numbers; -1 is the sound toggle, handled here
                                // without a state change.
                                switch (pauseMenu.getValue()) {
                                    // Continue saves the scores and re-enters state 5. subState is
                                    // still 4, so play resumes where it stopped.
                                    case 5: // Continue game

                                        if (scoreScreen != null) {
                                            scoreScreen.saveScores(GameConfig.recordStoreName);
                                        }
                                        keyIndex = 0;
                                        enterState = true;
                                        changeState(5);
                                        break;

                                    case 3: // Back to title
                                        settingsScreen.stopSound();

                                        changeState(3);
                                        // Set after changeState so that the next entry to state 5
                                        // starts from setup. The start path through 14 also sets
                                        // 0.
                                        subState = 0;
                                        break;

                                    case 11: // Help
                                        keyIndex = 0;

                                        changeState(11);
                                        break;

                                    // The sound entry opens no new state.
                                    case -1: // Sound toggle (inverted)
											
                                        // Flips between 0 and 1: 0 gives 1, which stops the sound
                                        // and shows the other label, and 1 gives 0.
                                        SettingsScreen.optionValues[0] = 1 - SettingsScreen.optionValues[0];

                                        if (SettingsScreen.optionValues[0] == 1) {
                                            settingsScreen.stopSound();
                                            pauseMenuLabels[2] = "\u58F0\u97F3:\u5173\u95ED";
                                        } else {

                                            pauseMenuLabels[2] = "\u58F0\u97F3:\u6253\u5F00";
                                        }
                                        break;
                                }
                                break;

                            // The right soft key returns straight to play without going through
                            // the selection.
                            case -7: // Direct soft key
							
                            enterState = true;
							changeState(5);
                                break;

                            case -2: case 56:   // Down

                                pauseMenu.next();
                                break;
                            case -1: case 50:  // Up
                              
                                pauseMenu.previous();
                                break;
                        }

                        // Repainted at once after any key, so a move or a label change shows
                        // before the next tick.
                        pauseMenu.paint(g);

                        pendingKey = 999;
                    }
                    break;

                case 11: 

                    // The pause help image is drawn once. Any select key returns to the pause
                    // menu.
                    if (firstPaint) {
                        GfxUtil.drawImageClip(g, splashImage, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                        GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                        GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);

                        firstPaint = false;
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {

                            case -5: 
                            case -6:
                            case -7:
                            case 53: 
                                changeState(10);
                                break;
                        }
                        pendingKey = 999; 
                    }
                    break;

                case 12: // Name entry (high score)

                    if (repaintDue) {
                        // Redrawn once per tick with the current cursor and name.
                        scoreScreen.drawNameEntry(g, backdropImage);
                        GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                        GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {

                            case -1: case 50:	
                                scoreScreen.moveCursorUp();
                                break;
                            case -2: case 56: 
                                scoreScreen.moveCursorDown();
                                break;
                            case -3: case 52:		
                                scoreScreen.moveCursorLeft();
                                break;
                            case -4: case 54:	
                                scoreScreen.moveCursorRight();
                                break;
                            case -5: case -6: case 53: // Accept letter
                                // handleKey returns true when the entry is complete. The table
                                // screen follows, and the scores are saved.
                                if (scoreScreen.handleKey()) {
                                    changeState(7);
                                    if (scoreScreen != null) {
                                        scoreScreen.saveScores(GameConfig.recordStoreName); 
                                    }
                                }
                                break;
                            case -7: // Cancel/back
                                // Cancel clears the entry and goes to the main menu without
                                // saving.
                                scoreScreen.clearEntry(); 
                                changeState(3); // Back to main menu
                                break;
                        }
						
                        pendingKey = 999; 
                    }
                    break;

                case 13: // Ending credits

                    // The credits scroller is built once on entry and the normal music is started.
                    if (firstPaint) {
                        textScreen = new ScrollMenu(GameConfig.screenWidth, GameConfig.screenHeight);
                        textScreen.setItems(GameConfig.creditLines);
                        SettingsScreen.playSound(bgmPath); 
                        firstPaint = false;
                    }


                    // Animated on every paint with frameDelta, so the scroll speed follows real
                    // time rather than ticks.
                    textScreen.animate(g, frameDelta);
                    GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                    GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);

                    // The wait starts counting only after the scroll ends, since timeReached is
                    // not called before that. GameConfig.creditsEndMillis is the wait, and fire or a
                    // soft key ends the scroll at once.
                    if (ScrollMenu.animDone) {
                        if (timeReached(GameConfig.creditsEndMillis)) {
                            settingsScreen.stopSound();
                            if (ResultPanel.rankScore(scoreScreen) >= 0) {
                                changeState(12);
                            } else {
                                changeState(3);
                            }
                        }
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {

                            case -5:
                            case -6:
                            case -7:
                                // Fire or a soft key sets animDone, which ends the scroll and
                                // starts the end wait above.
                                ScrollMenu.animDone = true;
                                break;
                            case 53:
                                ScrollMenu.animDone = true;
                                break;
                        }
                        pendingKey = 999; 
                    }
                    break;

                case 14:
                    // changeState puts the game in state 5, and setSubState(0) starts a new game
                    // there on the next paint.
                    changeState(5);
                    setSubState(0);
                    break;

                case 15:

                    // The pre-game screen is drawn once. Fire goes on to loading and the right
                    // soft key goes back to the menu.
                    if (firstPaint) {
                        GfxUtil.drawImageClip(g, splashImage, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                        GfxUtil.drawImageClip(g, uiImage, 4, 191, 0, 80, 34, 13);
                        GfxUtil.drawImageClip(g, uiImage, 137, 191, 70, 80, 34, 13);
                    }

                    if (pendingKey != 999) {
                        switch (pendingKey) {

                            case -5:
                            case -6:
                            case 53:

                                changeState(4);
                                break;
                            case -7: // Cancel (return to main menu)
                                changeState(3);
                                break;
                        }
					  pendingKey = 999; 
                    }
					
                    break;
            }

            // Logic-tick pacing. frameTimer adds up real frame times and raises repaintDue and
            // needRedraw once the total reaches GameConfig.tickMillis, then restarts from 0. If
            // tickMillis were 50 and frames took 20 ms, ticks would come on every third paint
            // (20+20+20 = 60 ≥ 50), and the extra 10 ms would be dropped.
            if (!skipFrame) {
                firstPaint = false;
                repaintDue = false;
                frameTimer += frameDelta;
                if (frameTimer >= GameConfig.tickMillis) {
                    repaintDue = true;
                    needRedraw = true;
                    frameTimer = 0; 
                }
            } else {
                skipFrame = false;
            }

        } catch (Exception e) {
            // Any exception in a branch is printed, and the pacing block is skipped for that
            // paint.
            System.out.println("paint");

            e.printStackTrace();
        }
    }



    /**
     * Runs one step per play tick while bombActive is set. phaseDurations holds the ticks per phase,
     * and a phase ends when flashTicks goes past its value, so phase 0 lasts 4 ticks (flashTicks 1
     * to 4). Alternating ticks draw a white rounded rectangle or the image, which makes the flash.
     */
    private void drawBombFlash(Graphics g) {

        // The counter is raised before the checks, so the first tick of each phase sees 1.
        flashTicks++;

        switch (flashPhase) {

            case 0: {

                // Odd ticks draw introLogo and even ticks cover it with a white rounded rectangle.
                if (flashTicks % 2 == 0) {

                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0xffffff);
                    g.fillRoundRect((GameConfig.screenWidth - introLogo.getWidth()) / 2, (GameConfig.screenHeight - introLogo.getHeight()) / 2, introLogo.getWidth(), introLogo.getHeight(), 180, 180);
                } else {
                    GfxUtil.drawImageClip(g, introLogo, (GameConfig.screenWidth - introLogo.getWidth()) / 2, (GameConfig.screenHeight - introLogo.getHeight()) / 2, 0, 0,
                            introLogo.getWidth(), introLogo.getHeight());
                }

                if (flashTicks > phaseDurations[flashPhase]) {
                    flashPhase = 1;
                    flashTicks = 0;
                }
                break;
            }

            // flashImage is drawn on every tick. Even ticks then cover it with a white rectangle
            // of introFrame's size.
            case 1:
                GfxUtil.drawImageClip(g, flashImage, (GameConfig.screenWidth - flashImage.getWidth()) / 2, (GameConfig.screenHeight - flashImage.getHeight()) / 2, 0, 0,
                        flashImage.getWidth(), flashImage.getHeight());

                if (flashTicks % 2 == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0xffffff);
                    g.fillRoundRect((GameConfig.screenWidth - introFrame.getWidth()) / 2, (GameConfig.screenHeight - introFrame.getHeight()) / 2, introFrame.getWidth(), introFrame.getHeight(), 180, 180);
                } else {
                    GfxUtil.drawImageClip(g, flashImage, (GameConfig.screenWidth - flashImage.getWidth()) / 2, (GameConfig.screenHeight - flashImage.getHeight()) / 2, 0, 0,
                            flashImage.getWidth(), flashImage.getHeight());
                }
                if (flashTicks > phaseDurations[flashPhase]) {
                    flashPhase = 2;
                    // flashing is true from the end of phase 1 until the end of phase 3.
                    flashing = true;
                    flashTicks = 0;
                }
                break;

            case 2: {

                // Here only every third tick is white, so phase 2 flickers less often than the
                // others.
                if (flashTicks % 3 == 0) {

                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0xffffff);
                    g.fillRoundRect((GameConfig.screenWidth - introFrame.getWidth()) / 2, (GameConfig.screenHeight - introFrame.getHeight()) / 2, introFrame.getWidth(), introFrame.getHeight(), 180, 180);
                } else {
                    GfxUtil.drawImageClip(g, introFrame, (GameConfig.screenWidth - introFrame.getWidth()) / 2, (GameConfig.screenHeight - introFrame.getHeight()) / 2, 0, 0,
                            introFrame.getWidth(), introFrame.getHeight());
                }

                if (flashTicks > phaseDurations[flashPhase]) {
                    flashPhase = 3;
                    flashTicks = 0;
                }
                break;
            }

            case 3:
                GfxUtil.drawImageClip(g, flashImage, (GameConfig.screenWidth - flashImage.getWidth()) / 2, (GameConfig.screenHeight - flashImage.getHeight()) / 2, 0, 0,
                        flashImage.getWidth(), flashImage.getHeight());

                if (flashTicks % 2 == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0xffffff);
                    g.fillRoundRect((GameConfig.screenWidth - introFrame.getWidth()) / 2, (GameConfig.screenHeight - introFrame.getHeight()) / 2, introFrame.getWidth(), introFrame.getHeight(), 180, 180);
                } else {
                    GfxUtil.drawImageClip(g, flashImage, (GameConfig.screenWidth - flashImage.getWidth()) / 2, (GameConfig.screenHeight - flashImage.getHeight()) / 2, 0, 0,
                            flashImage.getWidth(), flashImage.getHeight());
                }
                if (flashTicks > phaseDurations[flashPhase]) {
                    // Back to phase 0, with flashing and bombActive cleared, so fire in substate 4
                    // can start another flash.
                    flashPhase = 0;
                    flashing = false;
                    flashTicks = 0;
                    bombActive = false;
                }
                break;
        }
    }


    /**
     * Records the code only, so handling waits for the next paint of the current state.
     */
    public void keyPressed(int aKeyCode) {

        System.out.println("aKeyCode  " + aKeyCode);


        pendingKey = aKeyCode;
        lastKey = aKeyCode;

    }

    /**
     * Clears the held key. During play, codes -6 to -1 and codes above 49 return the player to
     * state 0. Code -7 does not, because it fails the first test.
     */
    public void keyReleased(int i) {

        lastKey = 999;

        boolean arrow = (i > -7 && i < 0);
        boolean numeric = (i > 49);

        if ((arrow || numeric) && gameState == 5 && subState == 4) {
            player.setState(0);
        }
    }


    /**
     * Finds the group of the current state and the group of the target in stateGroups. When the
     * target is in a group that differs from the current one, it reloads splashImage for that
     * group. Example: from 3 (group 2) to 15 (group 5) loads offset 0, but 10 to 5 stays inside
     * group 4 and loads nothing. State 2 is in no group, so entering it loads nothing.
     */
    public void changeState(int index) {
        int previousArrayIndex = -1;
        int newArrayIndex = -1;       
        pendingKey = 999;
        // Both loops stop once both groups are found. A state in no group leaves its index at -1.
        for (int i = 0; i < stateGroups.length; i++) {

            for (int j = 0; j < stateGroups[i].length; j++) {

                if (gameState == stateGroups[i][j]) {
                    previousArrayIndex = i;

                }
                if (index == stateGroups[i][j]) {
                    newArrayIndex = i;

                }

                if (previousArrayIndex != -1 && newArrayIndex != -1) {
                    break;
                }
            }
            if (previousArrayIndex != -1 && newArrayIndex != -1) {
                break;
            }
        }

        // Load the background image of the new group of states
        if (newArrayIndex == -1 || newArrayIndex == previousArrayIndex) {
        } else {

            // Groups 0 and 3 have no case here, so entering them keeps the current splashImage.
            switch (newArrayIndex) {

                case 1:
                        splashImage = loadImage("/copyright.png");
                    break;

                case 2:
                        splashImage = loadImageAt(41745);
                    break;

                case 4:
                        splashImage = loadImageAt(54086);
                    break;

                case 5:
                        splashImage = loadImageAt(0);
                    break;

            }
        }

        // Restarts per-screen timing, and skipFrame makes the coming pacing pass keep firstPaint
        // and repaintDue true.
        firstPaint = true;
        repaintDue = true;
        elapsedMillis = 0;
        frameTimer = 0;
        skipFrame = true;


        // gameState changes last. The current paint finishes its branch under the old state, and
        // the new branch runs on the next paint.
        gameState = index;

    }


    /**
     * Only sets flags and the substate. The new substate's code runs on the next paint, with
     * enterState and needRedraw still true thanks to skipDraw.
     */
    public void setSubState(int index) {
        enterState = true;
        needRedraw = true;
        skipDraw = true;
        subState = index;

        System.out.println("gameState=" + subState);

    }


    /**
     * Adds this paint's frameDelta and returns true once the sum goes past duration, then starts
     * again from 0. Example: with 100 ms frames and duration 1500 it is true on the 16th call
     * (1600 > 1500). It counts only on paints that call it.
     */
    public boolean timeReached(int duration) {
        elapsedMillis += frameDelta;
        if (elapsedMillis > duration) {
            elapsedMillis = 0;
            return true;
        }
        return false;
    }


    /**
     * On an exception it prints the trace and calls itself again with the same path, so it returns
     * only when Image.createImage succeeds.
     */
    public static Image loadImage(String imagepath) {
        Image img = null;
        try {
            img = Image.createImage(imagepath);

            return img;
        } catch (Exception e) {
            System.out.println("initMap");
            e.printStackTrace();
            return loadImage(imagepath);
        }
    }

    /**
     * Opens the packed resource again on every call and skips to the offset. There it reads a
     * 4-byte big-endian length and then that many bytes of image data. It returns null if any read
     * fails.
     */
    public Image loadImageAt(long offset) {

        byte[] imgData = null;

        try {
			 DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/erdo.bin"));

            in.skipBytes((int) offset);

            // Big-endian length. Example: bytes 00 00 01 2C give 300.
            int length = ((in.read() & 0xff) << 24) 
                       | ((in.read() & 0xff) << 16) 
                       | ((in.read() & 0xff) << 8) 
                       | (in.read() & 0xff);

            imgData = new byte[length];
            in.readFully(imgData);
            in.close();
            in = null;

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            return null;
        }

        // The bytes are decoded only after the stream is closed. A decode failure here is not
        // caught.
        return Image.createImage(imgData, 0, imgData.length);
    }


    /**
     * The left shift and unsigned right shift clear the sign bit, so the remainder lies in 0 to
     * max - 1. Example: nextInt -5 becomes 2147483643, and 2147483643 % 10 = 3. A max of 0 throws
     * ArithmeticException.
     */
    public static int randomInt(int max) {

        int r = random.nextInt();
        r <<= 1;
        r >>>= 1;
        return r % max;

    }

    /**
     * Clears thread, so run() leaves its loop after its current pass.
     */
    public synchronized void stop() {
        this.thread = null;
    }
    
    private ScrollLayer tileLayer;		// Background layer
    private ScrollLayer objectLayer;	// Foreground layer

    private int scrollX = 0;				// Current scroll position X
    private int scrollY = 0;				// Current scroll position Y

    /**
     * Reset to 0 by initLevel at the start of each stage.
     */
    public static int rewardType = 0;

    /**
     * The single layout row used for the tile layer, and for the object layer on most maps.
     * initLevel writes scrollX and scrollY, both 0 there, into its first two entries.
     */
    private int[][] defaultLayout = {
        {0, 5, 10}
    };


    /**
     * Chosen by loadLevel: bonusLayout for mapId 5, defaultLayout otherwise.
     */
    private int[][] currentLayout;

    private int[][] bonusLayout = {
        {0, 0, 15},
        {0, 75, 20}
    };

    /**
     * Set when a type 8 tank or an enemy with bounces spawns, after which updateMapSpawns reads no
     * more rows. initLevel clears it.
     */
    public static boolean spawnDone = false;
    
    /**
     * Only loadLevel sets it, and only for mapId 5. It adds a solid fill under the tile layers.
     */
    public static boolean darkBackground = false;
    
    /**
     * The darkBackground fill goes first so that the tile layers draw over it. The object layer is
     * drawn only while showObjects is set, which mapIds 2, 4 and 6 turn off.
     */
    public void drawBackground(Graphics g, int anchorX, int anchorY) {

        if (darkBackground) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x976DE);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
		
  

        // The tile layer always uses defaultLayout and a zero offset. Only the object layer is
        // passed scrollX and scrollY.
        tileLayer.drawMoving(g, tileImage, defaultLayout, tileWidth, tileHeight, 0, tileSpeed*100, 0, 0);
        if(showObjects){
			objectLayer.drawMoving(g, objectImage, this.currentLayout, objectWidth, objectHeight, 0, objectSpeed*100, scrollX, scrollY);
		}
        
    }

    /**
     * Resets the map-dependent flags and the layout first, then sets the layer sizes, speeds and
     * images for mapId. For a mapId with no case, those values keep what the last map set.
     */
    public void loadLevel() {
        tanksOnSprites = false;
        this.currentLayout = defaultLayout;
        darkBackground = false;

        // Tile sprites are off by default and are created only for mapId 2. That map also sets
        // tanksOnSprites, which substate 4 passes to each tank update.
        tileLayer.disableSprites();


        switch (mapId) {
            case 1:
                tileWidth = 176;
                tileHeight = 128;
				tileSpeed = 2;
                tileImage =  loadImageAt(19413);

                showObjects = true;
                objectWidth = 176;
                objectHeight = 600;
                levelSpeed = 5;
				objectSpeed = 7;
                objectLayer.disableSprites();
				objectImage = loadImageAt(8913);
				

                break;
            case 2:
                tileWidth = 176;
                tileHeight = 128;
				tileSpeed = 1;
                tileImage = loadImageAt(25738);

                tileLayer.createSprites();
                showObjects = false;
                tanksOnSprites = true;

                break;
            case 3:

                tileWidth = 176;
                tileHeight = 128;
				tileSpeed = 1;
                tileImage =  loadImageAt(25738);

                showObjects = true;
                objectWidth = 176;
                objectHeight = 257;
                levelSpeed = 5;
				objectSpeed = 6;
                objectLayer.disableSprites();
                objectImage = loadImageAt(11751);

                break;
            case 4:

                tileWidth = 176;
                tileHeight = 131;
				tileSpeed = 15;
                tileImage =  loadImageAt(28701);

                showObjects = false;

                break;
            case 5:

                tileWidth = 176;
                tileHeight = 133;
				tileSpeed = 1;
                tileImage = loadImageAt(28701);

                showObjects = true;
                objectWidth = 176;
                objectHeight = 75;
                levelSpeed = 4;
				objectSpeed = 3;
                objectImage = loadImageAt(27942);

                this.currentLayout = bonusLayout;

                darkBackground = true;
                objectLayer.disableSprites();

                break;
            case 6:

                tileWidth = 176;
                tileHeight = 128;
				tileSpeed = 2;
                tileImage = loadImageAt(30001);

                showObjects = false;

                break;
        }
		
	    // The views are reset after the images change, so both layers show the full screen.
	    tileLayer.setView(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        objectLayer.setView(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		
    }




    /**
     * Draws the fixed HUD pieces from uiImage, then the score slots, then a health bar and one
     * icon per bomb charge.
     */
    private void drawHud(Graphics g) {


        GfxUtil.drawImageClip(g, uiImage, 104, 6, 89, 48, 17, 8);

        GfxUtil.drawImageClip(g, uiImage, 4, 1, 70, 48, 19, 9);
        GfxUtil.drawImageClip(g, uiImage, 140, 1, 93, 57, 15, 16);

        GfxUtil.drawImageClip(g, uiImage, 140, 1, 93, 57, 15, 16);

        GfxUtil.drawImageClip(g, uiImage, 50, 5, 80, 94, 28, 8);


        ResultPanel.drawSlots(g, uiImage);


        // The bar is 26 px wide at full health. Example: health 50 of maxHealth 100 gives 50 * 26
        // / 100 = 13 px.
        int hp = (player.health * 26) / player.maxHealth;
        GfxUtil.drawImageClip(g, uiImage, 51, 6, 81, 105, hp, 6);


        // One bomb icon per charge, 17 px apart, starting at x=60.
        for (int i = 0; i < GameScene.charge; i++) {
            GfxUtil.drawImageClip(g, pickupImage, 60 + i * 17, 192, 126, 0, 14, 15);
        }
    }
    
    /**
     * Index of the next row in mapRows that updateMapSpawns will check.
     */
    private int mapIndex = 0;
	
    /**
     * When true, substate 4 starts the music on its next paint and clears this.
     */
    private boolean needMusic = false;
	
    /**
     * True while the stage intro is on its first pass, which also draws the stage number.
     */
    private boolean firstStage = false;

     /**
      * Toggled by the key code in the pause menu. While true, a death in substate 4 costs no life.
      */
     public static boolean cheatOn = false;
	/**
	 * Set only for mapId 2 and passed to each tank's update.
	 */
	public static boolean tanksOnSprites = false;
    public static int[] keyHistory =new int[4];
    public static int keyIndex=0;

	
	/**
	 * Prepares a stage: resets the scroll origin, bomb flags and spawn cursor, builds fresh
	 * objects for every slot, then loads the layers and reads the map. player must already exist.
	 */
	private void initLevel(int mapid) {
		
        scrollX = 0;
        scrollY = 0;
        rewardType = 0;

        defaultLayout[0][0] = scrollX;
        defaultLayout[0][1] = scrollY;
        mapLoaded = true;
        mapIndex = 0;

        bombActive = false;
        flashing = false;
        // With nextMapType at -1, the switch in updateMapSpawns matches no case on its first due
        // pass. That pass only advances mapIndex and loads the next row's time and type.
        nextMapTime = 0;
        nextMapLane = 0;
        nextMapX = 0;
        nextMapType = -1;
        firstStage = true;
        needMusic = true;
        bossSpawned = false;
        spawnDone = false;

        resetPlayer(true);
        // All slots get new objects, so no enemy, tank, group or pickup carries over from the
        // previous stage.
        for (int j = 0; j < this.enemies.length; j++) {
            enemies[j] = new Enemy(-1, mapid);

            if (j < tanks.length) {
                tanks[j] = new EnemyTank();
            }
            if (j < groups.length) {
                groups[j] = new UnitGroup();
            }

            if (j < pickups.length) {
                pickups[j] = new Pickup();
            }
        }
		
		// loadLevel needs the layers from the constructor, and readMap must come after the arrays
		// are filled, since play reads them on the next tick.
		loadLevel();
        player.resetEnemies();
		readMap(mapid);
		
	}
	
	
	
	 public static boolean mapLoaded = false;
    private int nextMapTime = 0;
    private int nextMapX = 0;
    private int nextMapLane = 0;
    private int nextMapType = -1;
    /**
     * Reads one line from mapReader and turns each "x,time,type,lane;" entry into a row in
     * mapRows. The stream is opened only when mapId is 1, so on later stages the call continues
     * with the next line of the same file. Exceptions are printed, and the rows parsed before the
     * exception are kept.
     */
    public void readMap (int mapid){

        // Blanks every row first, so the rows after the last entry read as empty and end the
        // stage.
        for (int w = 0; w < mapRows.length; w++) {
            mapRows[w] = "";
        }
		
		
        try {
			if(mapId==1){
				mapStream = getClass().getResourceAsStream(mapPath);
            mapReader = new InputStreamReader(mapStream, "UTF-8");
			}
            
			lineBuffer = new StringBuffer();

            int aValue;
			int j=0;

			// Copies characters up to and including the first newline, skipping zero characters.
			// It stops at the end of the stream if no newline comes.
			while ((aValue = mapReader.read()) != -1) {
			
				if (aValue == 0) continue;

				lineBuffer.append((char)aValue);

				if (aValue == 0x0A) break;
			}

			mapText = new String(lineBuffer);
			 // Trim removes the newline and surrounding spaces, so the loop below sees only
			 // entries.
			 mapText = mapText.trim();
			

          System.out.println("all str "+mapText);
		  System.out.println("first str "+mapFirstRow+"   "+mapText);
			  System.out.println("sec str "+mapText);
  // Each entry "x,time,type,lane;" becomes a row of time, x (3 digits), type (2 digits) and lane
  while (mapText.length() > 1) {
						// c, commaIndex1 and commaIndex2 are the three commas of the current
						// entry, and index is its closing semicolon.
						int c = mapText.indexOf(",", 0);
						int commaIndex1 = mapText.indexOf(",", c + 1);
						int commaIndex2 = mapText.indexOf(",", commaIndex1 + 1);
						
						 int index = mapText.indexOf(";", commaIndex2 + 1);
						 System.out.println("index value  " +c +" index 1"+commaIndex1+"  index2  "+index );
		         String xy = mapText.substring(0, c);
						while (xy.length()<3) {
							xy = "0"+xy;
						 } 
						String xz = mapText.substring(commaIndex1 + 1, commaIndex2);
						while (xz.length()<2) {
							xz = "0"+xz;
						 } 
						// Example: "45,30,7,2;" gives xy "045" and xz "07", so the row is "30" +
						// "045" + "07" + "2" = "30045072". updateMapSpawns takes the lane from the
						// last character, x from the three before the type, and the time from
						// everything before x. So lane must be one digit and x at most three.
						mapRows[j] = "" + Integer.parseInt(mapText.substring(c + 1, commaIndex1)) + xy + xz + Integer.parseInt(mapText.substring(commaIndex2 + 1, index));
						
						System.out.println("map  " + j  + " 3 "+mapRows[j]);

						j++;
						// Drops the parsed entry and its semicolon, so the loop stops when at most
						// one character is left.
						lineBuffer = new StringBuffer(mapText);
						lineBuffer.delete(0, index+1);

					mapText = new String(lineBuffer);
						System.out.println("str length  "+mapText.length());

					}

				lineBuffer = null;

		} 

		 catch (Exception ee) {

			System.out.println("read map  " );	
			ee.printStackTrace(); 
			
		}

    }

   private boolean bossSpawned = false;
	
  private int gameOverPhase = 0;
   public int[][] stageIntroFrames = {{0, 0, GameConfig.stageIntroTicks}};
			/**
			 * Called once per play tick with the current timer. When the next row's time has
			 * passed, it spawns the pending type into the first free slot of its array. It then
			 * advances to the next row and loads that row's time and type. An empty row raises
			 * mapId and moves play to substate 6.
			 */
			private void updateMapSpawns(int time) {

				// Each map row holds the spawn time followed by x (3 digits), type (2 digits) and lane (1 digit)
				if (!spawnDone) {
						// An empty row means the map is used up. mapId is raised now, so the
						// results screen and the next initLevel work on the next map.
						if (mapRows[mapIndex] == "") {
							mapId++;
							System.out.println("mapID  " +mapId);
							setSubState(6);
							
							return;
						} else {

							// timer is set to 0 in substate 1 and goes down by one per play tick,
							// so -time is the number of ticks played. With nextMapTime 30 the
							// row fires on the tick where timer is -31.
							if (-time > nextMapTime) {
								
								// Lane and x are taken from the row at mapIndex, while nextMapType
								// was loaded when the cursor last advanced.
								nextMapLane = Integer.parseInt(mapRows[mapIndex].substring(mapRows[mapIndex].length() - 1, mapRows[mapIndex].length()));
							
								 nextMapX = Integer.parseInt(mapRows[mapIndex].substring(mapRows[mapIndex].length() - 6, mapRows[mapIndex].length() - 3));
								 
								// Types 0, 1, 4, 6 and 7 go to enemies; 2, 3, 5 and 8 go to
								// tanks as kinds 0, 1, 3 and 6; 9 goes to groups. Any other type
								// is skipped. If every slot of the target array is active the
								// spawn is dropped, but mapIndex still moves on.
								switch (nextMapType) { 

									case 0:
									case 1:
									case 4:
									case 6:
									case 7:
										spawnEnemy(nextMapType, nextMapX, nextMapLane);
										break;

									case 2:
									case 3:
									case 5:
									case 8:
										// The tank gets kind nextMapType - 2, so types 2, 3, 5 and
										// 8 give kinds 0, 1, 3 and 6.
										for (int b = 0; b < this.tanks.length; b++) {
											if (!tanks[b].active) {
											System.out.println("intit tank "+nextMapType);
												tanks[b].spawn(nextMapType - 2);

												if (nextMapType == 8) {
													// A type 8 tank is the last spawn of the map,
													// because spawnDone stops any further row reads.
													spawnDone = true;
												}
												break;
											}
										}
										break;

									case 9:
										for (int v = 0; v < this.groups.length; v++) {
											if (!groups[v].active) {
												groups[v].start(nextMapType, nextMapX, nextMapLane, mapId);
												break;
											}
										}

										break;
								}

								// Advances whether or not a slot was found, so a dropped spawn is
								// not retried.
								mapIndex++; 

								if (mapRows[mapIndex] != "") { 
								
									// The time is every digit before the last six, and the type is
									// the two digits before the lane. Example: "30045072" gives
									// time 30 and type 7.
									nextMapTime = Integer.parseInt(mapRows[mapIndex].substring(0, mapRows[mapIndex].length() - 6));
									nextMapType = Integer.parseInt(mapRows[mapIndex].substring(mapRows[mapIndex].length() - 3, mapRows[mapIndex].length() - 1));
									System.out.println("map rol " + nextMapType );
								}
							}

						}

				}

			}



	
	/**
	 * Puts the enemy in the first inactive of the 12 slots, starting at y -10 with 9 as the third
	 * argument of initialize. If every slot is active, nothing spawns.
	 */
	private void spawnEnemy(int type, int x, int lane) {
		
		int slot = 0;
		
			while (slot < this.enemies.length){
		if (!enemies[slot].active) {
						enemies[slot].initialize(type,mapId,9, x, -10);

				// Only an enemy whose bounces flag is set after initialize ends map spawning and
				// sets bossSpawned. The music is stopped and needMusic set only on the first such
				// spawn, so substate 4 switches to bossMusicPath once.
				if (enemies[slot].bounces) {
					spawnDone = true;
                    if (!bossSpawned) {

                        settingsScreen.stopSound();
                        needMusic = true;

                    }
                    bossSpawned = true;
				  }
				// Images are loaded after initialize and the boss check, and only for the slot
				// that was used.
				enemies[slot].loadImages(type);	
				return; 
			}
            slot++;
			 
		}

	}
	
	/**
	 * Passed to player.loadStage whenever the player is reset. Nothing here changes it from 0.
	 */
	private int playerSlot = 0;	
	



	/**
	 * Uses the first inactive pickup. The pickup is dropped if all 5 are active.
	 */
	public static void spawnPickup(int kind, int x, int y) {

        // Scans the 5 slots in order, so lower slots are reused first.
        for (int f = 0; f < pickups.length; f++) {
            if (!pickups[f].active) {

                pickups[f].spawn(x, y, kind);
                return;
            }
        }
    }


    /**
     * Reloads the player for playerSlot and places it at (80, 400) in state -1. A full reset keeps
     * the current charge and weapon. A reset after a death refills charge to 3 and sets weapon 0.
     */
    private void resetPlayer(boolean fullReset) {

        player.loadStage(playerSlot);
		player.setPosition(80, 400);
        player.setState(-1);

        if (!fullReset) {
            GameScene.charge = 3;
            player.setWeapon(0);
        }
    }
  
}
