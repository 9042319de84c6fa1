/*
 * Runs the whole game through its screens in one MicroEmulator session, one test per job. GameHost
 * presses keys and reads the canvas's private gameState and subState by reflection. All methods
 * share one canvas and run in name order, so each test starts from whatever the last one left. The
 * @Before hook clears that: it returns to menu state 3 with the first entry selected, clears the
 * cheat flag and the sound option, and skips job01 so that test can see the boot screens. Play
 * tests write GameCanvas.timer to jump the map to chosen rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;

/**
 * One test a job of shared/JOBS.md, each on the game as MicroEmulator runs it. They run in name
 * order in one game: the first sees the start, the last ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends GameHost
{
	/**
	 * Gives the name of the running method, which toMenu checks so that job01 is left untouched.
	 */
	@Rule
	public TestName test = new TestName();

	@Before
	public void toMenu() throws Exception
	{
		// start() launches the host only on its first call. A null thread means the game loop has
		// ended, as job16 asserts after exit, so no navigation is tried.
		if (start().thread == null || test.getMethodName().startsWith("job01")) return;
		// Earlier tests leave these set: job08, job09 and job14 turn the cheat on, and job12 and
		// job14 set option 0 to 1.
		GameCanvas.cheatOn = false;
		SettingsScreen.optionValues[0] = 0;
		if (state() == 12)
		{
			press(-7);
		}
		if (state() > 3)
		{
			// callSerially queues the change on the display's event thread, so it runs in turn
			// with paints and key events instead of racing them from the test thread.
			GameMIDlet.display.callSerially(() -> canvas.changeState(3));
		}
		waitState(3, 5000);
		// Presses -1 at most five times until the menu's selected index is 0, because startGame
		// and the menu tests count their presses from the first entry.
		for (int i = 0; i < 5 && selected() != 0; i++)
		{
			press(-1);
		}
	}

	@Test
	public void job01StartShowsLogoThenCopyrightThenMenu() throws Exception
	{
		// The canvas must still be in state 0 when the first test runs. The waits then accept any
		// states between 1 and 3 without checking them.
		assertEquals(0, state());
		waitState(1, 3000);
		waitState(3, 3000);
	}

	@Test
	public void job02MainMenuMovesWithWrapAround() throws Exception
	{
		// 56 and 53 are the MIDP digit key codes for 8 and 5, not game action codes.
		press(56, 53);                                  // down to settings
		assertEquals(6, state());
		press(-7, -1, 50, -1, -5);                      // up to start, wraps to exit, then help
		assertEquals(8, state());
	}

	@Test
	public void job03StartGameRunsStageSetupIntoPlay() throws Exception
	{
		// -5 on the first entry reaches state 15 at once, with no wait, while stage setup needs a
		// polled wait.
		press(-5);
		assertEquals(15, state());
		press(-5);
		waitFor("stage setup", 2000, () -> state() == 5 && subState() == 2);
		// Slot 1 holds the stage number (job08 waits for it to become 2) and slot 2 the lives
		// counter (job06 waits for it to drop to 3).
		assertEquals(1, ResultPanel.getSlotValue(1));
		assertEquals(4, ResultPanel.getSlotValue(2));
		waitPlay(4, 5000);
	}

	@Test
	public void job04PlayMovesTheShipAndSpawnsTheMap() throws Exception
	{
		startGame();
		int x = canvas.player.posX;
		// The key is held for 300 ms so the player is in state 4 while it is down. After release
		// it is back in 0, and posX must have grown.
		canvas.keyPressed(-4);
		Thread.sleep(300);
		assertEquals(4, canvas.player.state);
		canvas.keyReleased(-4);
		Thread.sleep(50);
		assertEquals(0, canvas.player.state);
		assertTrue(canvas.player.posX > x);

		// Each write moves the map clock so that the named row comes up within the 3-second wait.
		// Each wait checks the first slot of the pool that the row's type fills.
		GameCanvas.timer = -145;                        // row 1: type 0, an enemy
		waitFor("an enemy", 3000, () -> canvas.enemies[0].active && canvas.enemies[0].type == 0);
		GameCanvas.timer = -395;                        // row 2: type 2, a tank
		waitFor("a tank", 3000, () -> canvas.tanks[0].active);
		GameCanvas.timer = -695;                        // row 3: type 9, a group
		waitFor("a group", 3000, () -> canvas.groups[0].active);
	}

	@Test
	public void job05BombSpendsAChargeAndFlashes() throws Exception
	{
		startGame();
		int charges = GameScene.charge;
		press(-5);
		// The charge is spent and bombActive is set during the key press itself. The flash and the
		// end of the sequence are then polled.
		assertEquals(charges - 1, GameScene.charge);
		assertTrue(GameCanvas.bombActive);
		waitFor("the flash", 3000, () -> GameCanvas.flashing);
		waitFor("the end of the sequence", 3000, () -> !GameCanvas.bombActive && !GameCanvas.flashing);
	}

	@Test
	public void job06LosingALifeLowersTheCounter() throws Exception
	{
		startGame();
		// With charges at 0, the later check for 3 shows that losing a life refills them.
		GameScene.charge = 0;
		GameCanvas.timer = -2290;
		// The condition also resets the player to 1 health on each poll, so the first hit the
		// player takes costs a life.
		waitFor("a lost life", 30000, () -> { canvas.player.health = 1; return ResultPanel.getSlotValue(2) == 3; });
		assertEquals(3, GameScene.charge);
		assertEquals(5, state());
	}

	@Test
	public void job07GameOverAfterTheLastLife() throws Exception
	{
		startGame();
		// With one life the next loss is game over, substate 7, and then either name entry or the
		// menu is accepted.
		ResultPanel.setLives(1);
		GameCanvas.timer = -2290;
		waitFor("game over", 30000, () -> { canvas.player.health = 1; return state() == 5 && subState() == 7; });
		waitFor("name entry or the menu", 10000, () -> state() == 12 || state() == 3);
	}

	@Test
	public void job08StageClearCountsResultsAndStartsStage2() throws Exception
	{
		startGame();
		// With cheatOn, hits on the player are ignored: EnemyTank.checkHits, for one, returns 0
		// when its shot touches the player.
		GameCanvas.cheatOn = true;
		// boss() leaves the boss at 1 health. Substates 6 and 5 then follow, the stage slot
		// becomes 2, and stage 2 is expected to set tanksOnSprites with the tank pool filled.
		boss();
		waitPlay(6, 10000);
		waitPlay(5, 10000);
		waitFor("stage 2", 10000, () -> ResultPanel.getSlotValue(1) == 2);
		waitPlay(4, 10000);
		assertTrue(canvas.tanks[0] != null && GameCanvas.tanksOnSprites);
	}

	@Test
	public void job09CreditsAfterStage2() throws Exception
	{
		startGame();
		GameCanvas.cheatOn = true;
		boss();
		// subState 4 is required too, so the second boss() call happens in stage 2's play and the
		// credits, state 13, follow.
		waitFor("stage 2", 20000, () -> ResultPanel.getSlotValue(1) == 2 && subState() == 4);
		boss();
		waitState(13, 20000);
		Thread.sleep(500);
		press(-5);
		waitFor("name entry or the menu", 5000, () -> state() == 12 || state() == 3);
	}

	@Test
	public void job10NameEntrySavesTheTable() throws Exception
	{
		startGame();
		// Without a point the score cannot rank (HighScoreTable.insertScore(0) returns -1), so the
		// wait would never see name entry.
		ResultPanel.setLives(1);
		ResultPanel.addScore(1);
		GameCanvas.timer = -2290;
		waitFor("name entry", 40000, () -> { canvas.player.health = 1; return state() == 12; });
		int score = ResultPanel.getSlotValue(0);
		press(-5, -4, -5);                              // A, B
		press(-2, -2, -2, -4, -4, -4, -4, -5);          // down to W, right to '-': delete B
		assertEquals(12, state());
		press(-4, -5);                                  // '=' confirms
		assertEquals(7, state());
		// Each name is stored as four chars, so "A" becomes "A" plus three spaces, and savedRecord
		// adds one more space before the score. The record itself is the failure message.
		assertTrue(savedRecord(GameConfig.recordStoreName), savedRecord(GameConfig.recordStoreName).contains(",A    " + score + ","));
	}

	@Test
	public void job11TableShowsAndGoesBack() throws Exception
	{
		// Two -2 presses from the first entry reach the table, state 7, and -6 leaves it.
		press(-2, -2, -5);
		assertEquals(7, state());
		press(-6);
		assertEquals(3, state());
	}

	@Test
	public void job12SettingsToggleSoundAndSaveIt() throws Exception
	{
		press(-2, -5);
		assertEquals(6, state());
		// Two -3 presses must not change the option, and -5 both saves it and returns to the menu.
		press(-4);
		assertEquals(1, SettingsScreen.optionValues[0]);
		press(-3, -3);
		assertEquals(1, SettingsScreen.optionValues[0]);
		press(-5);
		assertEquals(3, state());
		assertTrue(savedRecord(GameConfig.recordStoreName).startsWith("sound 1,"));
		// The option is cleared and then reloaded from the store, so the assertion shows the sound
		// setting survives a restart.
		SettingsScreen.optionValues[0] = 0;
		new HighScoreTable().loadScores(GameConfig.recordStoreName);  // as the next start reads it
		assertEquals(1, SettingsScreen.optionValues[0]);
	}

	@Test
	public void job13HelpPagesAndGoesBack() throws Exception
	{
		// Two -1 presses from the first entry wrap round to help. firstIndex is static, so the
		// page is read from the class.
		press(-1, -1, -5);
		assertEquals(8, state());
		press(-2, -2);
		assertEquals(2, ScrollMenu.firstIndex);
		press(-1);
		assertEquals(1, ScrollMenu.firstIndex);
		press(-5);
		assertEquals(3, state());
	}

	@Test
	public void job14PauseMenu() throws Exception
	{
		startGame();
		press(-7);
		assertEquals(10, state());
		press(-2, -5);                                  // help
		assertEquals(11, state());
		press(-5);
		assertEquals(10, state());
		press(-2, -5);                                  // sound off
		assertEquals(1, SettingsScreen.optionValues[0]);
		// Digit codes for 3, 7, 3, 6, typed while the pause menu is open.
		press(51, 55, 51, 54);
		assertTrue(GameCanvas.cheatOn);
		press(-1, -1, -5);                              // continue
		assertEquals(5, state());
		assertEquals(4, subState());
		// hideNotify is the MIDP callback for a hidden canvas. Here it must pause play into state
		// 10 again.
		canvas.hideNotify();
		assertEquals(10, state());
		press(-1, -5);                                  // back to the main menu
		assertEquals(3, state());
	}

	@Test
	public void job15MusicFollowsTheScreenAndTheSetting() throws Exception
	{
		startGame();
		// music() reads the MusicPlayer singleton's resource path: the stage tune in play, null in
		// the pause menu, and still null after sound off and continue.
		waitFor("the stage music", 2000, () -> "/bmusic.mid".equals(music()));
		press(-7);
		assertNull(music());
		press(-2, -2, -5, -1, -1, -5);                  // sound off, continue
		Thread.sleep(300);
		assertEquals(4, subState());
		assertNull(music());
	}

	private static String music() throws Exception
	{
		Field f = MusicPlayer.class.getDeclaredField("instance");
		f.setAccessible(true);
		return ((MusicPlayer) f.get(null)).resourcePath;
	}

	@Test
	public void job16ExitEndsTheMIDlet() throws Exception
	{
		// The MIDlet is captured first so the wait can see the bridge move on from it. -1 from the
		// first entry wraps to exit.
		Object game = org.microemu.MIDletBridge.getCurrentMIDlet();
		assertTrue(game instanceof GameMIDlet);
		press(-1, -5);
		waitFor("the MIDlet's end", 5000, () -> org.microemu.MIDletBridge.getCurrentMIDlet() != game);
		assertNull(canvas.thread);
	}
}
