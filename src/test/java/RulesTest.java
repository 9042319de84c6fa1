/*
 * Checks single classes by calling them directly, with the host started once so that images, a
 * Graphics and the record store exist. Each test builds fresh objects, but much state is static
 * and shared: ResultPanel, GameScene.charge, GameCanvas flags, ScrollMenu indexes and the sound
 * option. Tests therefore reset what they read. scene() gives a GameScene loaded with stage 0 and
 * weapon 0. inFlight counts shots by the -40 free marker, and set writes private ints by
 * reflection. The last tests drive the running canvas and return it to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, class by class. The game runs in the host (at its menu) so that
 * images, graphics and the record store are there.
 */
public class RulesTest extends GameHost
{
	static Graphics g;
	static Image img;

	@BeforeClass
	public static void host() throws Exception
	{
		start();
		waitState(3, 5000);
		// Many checks below need this false: while it is set, EnemyTank.checkHits explodes all its
		// shots and takes 30 health on every call.
		GameCanvas.flashing = false;                    // as a stage's setup leaves it
		// The draws land on an off-screen image, and any loaded image will do as their source.
		g = graphics();
		img = GameCanvas.playerImage;
	}

	private static GameScene scene()
	{
		GameScene scene = new GameScene();
		scene.loadStage(0);
		scene.setWeapon(0);
		return scene;
	}

	private static int inFlight(Enemy2[] shots)
	{
		// Matches the marker fireShot and the despawn loop use: a slot is free only when posX is
		// exactly -40.
		int n = 0;
		for (Enemy2 shot : shots) if (shot.posX != -40) n++;
		return n;
	}

	private static void set(Object target, String name, int value) throws Exception
	{
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(target, value);
	}

	@Test
	public void rectOverlapNeedsAreaAndDirectionCodesFollowTheBranchOrder()
	{
		Rect r = new Rect(0, 0, 10, 10);
		// A box starting at x 10 only touches a width-10 box at 0, so they do not overlap.
		// Starting at 9,9 they share a pixel, and null never intersects.
		assertFalse(Rect.intersects(r, new Rect(10, 0, 5, 5)));
		assertTrue(Rect.intersects(r, new Rect(9, 9, 5, 5)));
		assertFalse(Rect.intersects(r, null));
		// Offsets (-2,6) give 3, (6,-2) give 7 and (-2,-2) give 1. A box inside (2,2) and one past
		// the corner (20,20) both fall through to 0.
		assertEquals(3, Rect.getDirection(r, new Rect(-2, 6, 5, 5)));
		assertEquals(7, Rect.getDirection(r, new Rect(6, -2, 5, 5)));
		assertEquals(1, Rect.getDirection(r, new Rect(-2, -2, 5, 5)));
		assertEquals(0, Rect.getDirection(r, new Rect(2, 2, 5, 5)));
		assertEquals(0, Rect.getDirection(r, new Rect(20, 20, 5, 5)));
	}

	@Test
	public void layerCountsTicksPerRowAndReturnsOneAtTheEnd()
	{
		Layer layer = new Layer();
		// Row 0 lasts 2 ticks and row 1 one tick. Calls 1 and 2 draw row 0, and on call 2 the tick
		// reaches 2 and moves to row 1. Call 3 ends row 1, wraps and returns 1. Call 4 starts
		// over, and restart zeroes row and tick so the 0,0,1 pattern repeats.
		int[][] frames = { { 0, 0, 2 }, { 10, 0, 1 } };
		assertEquals(0, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
		assertEquals(0, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
		assertEquals(1, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
		assertEquals(0, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
		layer.restart();
		assertEquals(0, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
		assertEquals(0, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
		assertEquals(1, layer.drawFrame(g, img, 0, 0, frames, 5, 5));
	}

	@Test
	public void moverClampsOnBothAxesAndAddsTheAnimationEnd()
	{
		Mover idle = new Mover();
		// A Mover never positioned returns 0. After setPosition(0,0) the first call ends clamped
		// at 10,10 and returns 2. A one-tick table then adds 1 for its end, the same 1 that
		// Layer.drawFrame returns, giving 3.
		assertEquals(0, idle.drawMoving(g, img, new int[][] { { 0, 0, 1 } }, 5, 5, 10, 10, 20, 20));

		Mover m = new Mover();
		m.setPosition(0, 0);
		assertEquals(2, m.drawMoving(g, img, new int[][] { { 0, 0, 5 } }, 5, 5, 10, 10, 20, 20));
		assertEquals(10, m.posX);
		assertEquals(10, m.posY);
		assertEquals(3, m.drawMoving(g, img, new int[][] { { 0, 0, 1 } }, 5, 5, 10, 10, 20, 20));
		m.setPosition(0, 0);
		assertEquals(0, m.drawMoving(g, img, new int[][] { { 0, 0, 5 } }, 5, 5, 10, 100, 20, 5));
	}

	@Test
	public void scrollLayerCarriesSubPixelsAndWaitsOnExactlyOnePixel()
	{
		ScrollLayer layer = new ScrollLayer();
		int[][] tiles = { { 0, 0, 1 } };
		// setView puts drawY at 208. Speed 150 then gives 209 and 211 as the half pixel carries,
		// and 100 leaves 208. -250 then gives 207, and a hidden layer stays put even at 500.
		layer.setView(0, 0, 176, 208);
		layer.drawMoving(g, img, tiles, 176, 128, 0, 150, 0, 0);
		assertEquals(209, layer.drawY);
		layer.drawMoving(g, img, tiles, 176, 128, 0, 150, 0, 0);
		assertEquals(211, layer.drawY);
		layer.setView(0, 0, 176, 208);
		layer.drawMoving(g, img, tiles, 176, 128, 0, 100, 0, 0);
		assertEquals(208, layer.drawY);
		layer.drawMoving(g, img, tiles, 176, 128, 0, -250, 0, 0);
		assertEquals(207, layer.drawY);
		layer.visible = false;
		layer.drawMoving(g, img, tiles, 176, 128, 0, 500, 0, 0);
		assertEquals(207, layer.drawY);
	}

	@Test
	public void carouselWrapsBothWays()
	{
		// With values 7, 8, 9, previous from the first entry wraps to 9 and next wraps back to 7.
		// Three more nexts go round once and end on 7 again.
		Carousel c = new PanelWidget(0, 0, new String[] { "a", "b", "c" }, new byte[] { 7, 8, 9 });
		c.previous();
		assertEquals(9, c.getValue());
		c.next();
		assertEquals(7, c.getValue());
		c.next();
		c.next();
		c.next();
		assertEquals(7, c.getValue());
	}

	@Test
	public void scrollMenuClampsPagesAndCreditsStopHalfAScreenFromTheEnd()
	{
		ScrollMenu help = new ScrollMenu(176, 208);
		help.setItems(GameConfig.helpLines);                                    // 45 rows, 10 a page
		// Scrolling is static and shows in firstIndex only after paint. Nine steps each way stop
		// at 4 and at 0.
		for (int i = 0; i < 9; i++) ScrollMenu.scrollDown();
		help.paint(g);
		assertEquals(4, ScrollMenu.firstIndex);
		for (int i = 0; i < 9; i++) ScrollMenu.scrollUp();
		help.paint(g);
		assertEquals(0, ScrollMenu.firstIndex);

		ScrollMenu credits = new ScrollMenu(176, 208);
		credits.setItems(GameConfig.creditLines);
		// At 199, animate leaves the first row. Calls with 200 then run until animDone, taking
		// over 200 steps. 13 / 2 is integer 6, so the last index is length - 7.
		credits.animate(g, 199);
		assertEquals(0, ScrollMenu.firstIndex);
		int steps = 1;
		while (!ScrollMenu.animDone)
		{
			credits.animate(g, 200);
			steps++;
		}
		assertEquals(GameConfig.creditLines.length - 13 / 2 - 1, ScrollMenu.firstIndex);
		assertTrue(steps > 200);
	}

	@Test
	public void highScoresRankStrictlyAndTheTableFillsUp()
	{
		// insertScore returns the rank or -1. Against an empty table, 0 does not rank. 500 twice
		// gives 0 then 1, so an equal score goes below. 900 takes the top, 100 and 50 fill ranks 3
		// and 4. A second 50 cannot beat the last 50, but 60 can.
		HighScoreTable t = new HighScoreTable();
		assertEquals(-1, t.insertScore(0));
		assertEquals(0, t.insertScore(500));
		assertEquals(1, t.insertScore(500));
		assertEquals(0, t.insertScore(900));
		assertEquals(3, t.insertScore(100));
		assertEquals(4, t.insertScore(50));
		assertEquals(-1, t.insertScore(50));
		assertEquals(4, t.insertScore(60));
	}

	@Test
	public void nameEntryWrapsAddsDeletesConfirmsAndIsReadBack() throws Exception
	{
		HighScoreTable t = new HighScoreTable();
		t.insertScore(100);
		t.moveCursorUp();                               // wraps to V
		// handleKey returns false while a letter is added, and true only on the confirming '='.
		assertFalse(t.handleKey());
		t.moveCursorDown();                             // wraps to A
		t.moveCursorLeft();                             // stays on A
		t.handleKey();
		t.handleKey();
		t.moveCursorUp();
		for (int i = 0; i < 5; i++) t.moveCursorRight();
		t.handleKey();                                  // '-': VAA becomes VA
		t.moveCursorRight();
		t.moveCursorRight();                            // stays on '='
		assertTrue(t.handleKey());
		t.saveScores("rules1");
		// The name VA is padded to four chars, and the four other rows are blank with 0.
		assertTrue(savedRecord("rules1").endsWith(",VA   100,     0,     0,     0,     0"));

		// Loading one store and saving to another must give the same record. A store not yet
		// written loads defaults with NOVA 1000 on top.
		HighScoreTable again = new HighScoreTable();
		again.loadScores("rules1");
		again.saveScores("rules2");
		assertEquals(savedRecord("rules1"), savedRecord("rules2"));

		HighScoreTable fresh = new HighScoreTable();
		fresh.loadScores("rules3");
		fresh.saveScores("rules3");
		assertTrue(savedRecord("rules3").matches("sound \\d+,NOVA 1000,     0,.*"));
	}

	@Test
	public void aFourthLetterReplacesTheLastAndJumpsToOk()
	{
		HighScoreTable t = new HighScoreTable();
		t.insertScore(100);
		// Per the test name, the fourth letter replaces the third and moves the cursor to '=', so
		// a fifth press confirms.
		for (int i = 0; i < 4; i++) t.handleKey();
		assertTrue(t.handleKey());
	}

	@Test
	public void scoreThresholdsRaiseTheCounterOncePerCallUpToTen()
	{
		ResultPanel.reset();
		// The counter in slot 2 rises at 5000 points. One call that crosses both 12000 and 20000
		// raises it once, and addLife stops at 10.
		ResultPanel.addScore(4999);
		assertEquals(0, ResultPanel.getSlotValue(2));
		ResultPanel.addScore(1);
		assertEquals(1, ResultPanel.getSlotValue(2));
		ResultPanel.addScore(20000);                    // past 12000 and 20000: one raise
		assertEquals(2, ResultPanel.getSlotValue(2));
		ResultPanel.setLives(9);
		ResultPanel.addLife();
		ResultPanel.addLife();
		assertEquals(10, ResultPanel.getSlotValue(2));
	}

	@Test
	public void resultsAnimationCountsHitsAndKillsIntoTheScore()
	{
		ResultPanel.reset();
		ResultPanel.addScore(100);
		ResultPanel.startStage(1);
		for (int i = 0; i < 3; i++) ResultPanel.countHit();
		for (int i = 0; i < 2; i++) ResultPanel.countKill();
		int frames = 0;
		while (!ResultPanel.animatePanel(g, img))
		{
			assertTrue(++frames < 2000);
		}
		// Worked: 3 hits at 8 and 2 kills at 15 add 24 + 30, so 100 becomes 154. frames only
		// guards against an animation that never ends.
		assertEquals(100 + 3 * 8 + 2 * 15, ResultPanel.getSlotValue(0));
	}

	@Test
	public void shipStateRulesIgnoreRepeatsAndTransitions()
	{
		GameScene s = scene();
		// setState(1) sets velocityY to -45, but a repeated state keeps a changed velocity. During
		// a transition state 4 is refused while -2 still goes through.
		s.setState(1);
		assertEquals(-45, s.velocityY);
		s.velocityY = 7;
		s.setState(1);
		assertEquals(7, s.velocityY);
		s.transitioning = true;
		s.setState(4);
		assertEquals(1, s.state);
		s.setState(-2);
		assertEquals(-2, s.state);
	}

	@Test
	public void shipFirePatternsFollowModeAndWeapon()
	{
		GameScene s = scene();
		s.posY = 100;
		s.fireMode = 0;
		// Mode 0 with weapon 0 fires 3 bullets and 1 missile, and weapon 2 fires 6 and 4. Mode 2
		// fires one bullet. At posY 0 mode 0 fires nothing.
		s.fire();
		assertEquals(3, inFlight(s.bullets));
		assertEquals(1, inFlight(s.missiles));

		s = scene();
		s.posY = 100;
		s.setWeapon(2);
		s.fireMode = 0;
		s.fire();
		assertEquals(6, inFlight(s.bullets));
		assertEquals(4, inFlight(s.missiles));
		s.setWeapon(5);                                 // 3 and more keep the weapon
		assertEquals(2, s.weapon);

		s = scene();
		s.posY = 100;
		s.fireMode = 2;
		s.fire();
		assertEquals(1, inFlight(s.bullets));

		s = scene();
		s.posY = 100;
		s.fire();                                       // fireMode 1: the column
		assertTrue(s.beam.active);

		s = scene();
		s.posY = 0;
		s.fireMode = 0;
		s.fire();
		assertEquals(0, inFlight(s.bullets));
	}

	@Test
	public void shipDamageKillsAtZeroAndChargesStayBetweenZeroAndFive()
	{
		GameScene s = scene();
		// 499 damage returns 0 and starts the transition, and 1 more returns 1.
		// EnemyTank.checkHits turns such a positive result into shot state 2. chargeUp stops at 5,
		// and tryConsumeCharge fails at 0 without going below.
		assertEquals(0, s.takeDamage(499));
		assertTrue(s.transitioning);
		assertEquals(1, s.takeDamage(1));

		GameScene.charge = 5;
		s.chargeUp();
		assertEquals(5, GameScene.charge);
		GameScene.charge = 0;
		assertFalse(s.tryConsumeCharge());
		assertEquals(0, GameScene.charge);
	}

	@Test
	public void shotKindsSetTheirBoxesAndLeavingTheScreenFreesTheSlot()
	{
		Enemy2 shot = new Enemy2(0, 0);
		// Kind 3 has a 30-tall box, kind 8 a box at y 82 for a shot at y 100 with 150 health, and
		// kind 0 has 40 health. Rendering until finished ends at posX -40 with a zero-width box,
		// which marks the slot free.
		shot.setup(3, 50, 100, 0, 0);
		assertEquals(30, shot.hitBox.height);
		shot.setup(8, 50, 100, 0, 0);
		assertEquals(82, shot.hitBox.y);
		assertEquals(150, shot.health);
		shot.setup(0, 50, 20, 0, 0);
		assertEquals(40, shot.health);
		assertFalse(shot.exploding);

		int frames = 0;
		while (shot.finished == 0)
		{
			shot.render(g, 0, 0);
			assertTrue(++frames < 100);
		}
		assertEquals(-40, shot.posX);
		assertEquals(0, shot.hitBox.width);

		shot.setup(1, 50, 100, 0, 0);
		// State 2 sets exploding, and a new setup clears it, so a reused slot starts live.
		shot.setState(2);
		assertTrue(shot.exploding);
		shot.setup(1, 50, 100, 0, 0);
		assertFalse(shot.exploding);
	}

	@Test
	public void pickupsBounceFiveTimesThenLeave() throws Exception
	{
		Pickup p = new Pickup();
		p.spawn(80, 80, 0);
		for (int i = 0; i < 5; i++)
		{
			// Five bounces from -5 back to 1 keep the pickup active, and the sixth removes it.
			p.posX = -5;
			p.move();
			assertEquals(1, p.posX);
			assertTrue(p.active);
		}
		p.posX = -5;
		p.move();
		assertFalse(p.active);

		Pickup still = new Pickup();                      // the scroll moves it once a frame
		still.spawn(80, 80, 0);
		set(still, "velX", 0);
		set(still, "velY", 0);
		// With both velocities zeroed by reflection, only the last argument, 3, moves it: posY
		// goes from 80 to 83.
		still.updateAgainst(g, scene(), 0, 3);
		assertEquals(83, still.posY);
	}

	@Test
	public void pickupEffectsByVariant() throws Exception
	{
		GameScene s = scene();
		s.setPosition(80, 80);
		// One paint places the ship so pickups spawned 8 below it overlap. Each round adds 300
		// points and ends the pickup, and charges start at 3, so variant 5 gives 4.
		s.paint(g, 0, 0);
		ResultPanel.reset();

		int[] before = { 0, 0 };
		for (int variant = 0; variant <= 5; variant++)
		{
			before[0] = ResultPanel.getSlotValue(0);
			before[1] = GameScene.charge = 3;
			Pickup p = new Pickup();
			p.spawn(s.posX, s.posY + 8, 0);
			set(p, "variant", variant);
			int fireMode = s.fireMode, weapon = s.weapon, hits = ResultPanel.getSlotValue(3), lives = ResultPanel.getSlotValue(2);
			p.updateAgainst(g, s, 0, 0);
			assertFalse(p.active);
			assertEquals(before[0] + 300, ResultPanel.getSlotValue(0));
			switch (variant)
			{
				case 0: assertEquals(hits + 1, ResultPanel.getSlotValue(3)); break;
				case 1: assertEquals(lives + 1, ResultPanel.getSlotValue(2)); break;
				case 2: assertEquals(0, s.fireMode); break;  // a new weapon type: mode only
				case 3: assertEquals(1, s.fireMode); assertEquals(weapon, s.weapon); break;
				case 4: assertEquals(2, s.fireMode); break;
				case 5: assertEquals(4, GameScene.charge); break;
			}
		}
		// Mode 2 is in use after variant 4, so the same variant raises the weapon to 1 instead.
		Pickup same = new Pickup();                       // the type in use: a level up
		same.spawn(s.posX, s.posY + 8, 0);
		set(same, "variant", 4);
		same.updateAgainst(g, s, 0, 0);
		assertEquals(1, s.weapon);
	}

	@Test
	public void bossColumnWidensThenNarrowsAndEnds()
	{
		Boss b = new Boss();
		b.setState(0, 0);
		// Five draws stay in phase 0, and the sixth starts phase 1 with a 100-tall column. The
		// loop limit of 50 frames guards against a column that never ends.
		for (int i = 0; i < 5; i++) b.draw(g, 80, 100, 0, 0);
		assertEquals(0, b.phase);
		b.draw(g, 80, 100, 0, 0);
		assertEquals(1, b.phase);
		assertEquals(15 + 5 * 4, b.hitboxes[0].width);  // from 15, 4 wider a frame
		assertEquals(100, b.hitboxes[0].height);
		int frames = 6;
		while (b.active)
		{
			b.draw(g, 80, 100, 0, 0);
			assertTrue(++frames < 50);
		}
		// Updating a finished column does not bring it back.
		b.updateState(1);
		assertFalse(b.active);
	}

	@Test
	public void bossBirdsFlyToTheirPlacesThenLeave()
	{
		Boss b = new Boss();
		b.setState(1, 0);
		int frames = 0;
		while (b.phase == 0)
		{
			b.draw(g, 80, 100, 0, 0);
			frames++;
		}
		assertEquals(3, frames);                       // (2,-2) to (-24,-28) in steps of 10
		assertEquals(80 - 24, b.hitboxes[0].x);
		// Three more draws after arrival end the birds.
		for (int i = 0; i < 3; i++) b.draw(g, 80, 100, 0, 0);
		assertFalse(b.active);
	}

	@Test
	public void bossDogThenFallingColumn()
	{
		Boss b = new Boss();
		b.setState(2, 0);
		// 16 draws reach phase 1. The next places the column from y 100 to the screen bottom, and
		// six more end it.
		for (int i = 0; i < 16; i++) b.draw(g, 80, 100, 0, 0);
		assertEquals(1, b.phase);
		b.draw(g, 80, 100, 0, 0);
		assertEquals(100, b.hitboxes[0].y);
		assertEquals(GameConfig.screenHeight - 100, b.hitboxes[0].height);
		for (int i = 0; i < 6; i++) b.draw(g, 80, 100, 0, 0);
		assertFalse(b.active);
	}

	@Test
	public void enemyTakesShotDamageDiesAndFiresShots()
	{
		GameScene s = scene();
		Enemy e = new Enemy(-1, 1);
		e.initialize(9, 1, 0, 60, -10);                 // type 9: 100 health, no pickup
		e.loadImages(9);
		e.posY = 50;
		e.render(g, s, 0, 0);
		// A bullet 5 px inside takes 40 of type 9's 100 health and explodes. Two fireShot calls
		// fill two slots.
		int slot = s.spawnBullet(0, e.posX + 5, e.posY + 5, 0, 0);
		assertEquals(1, e.checkCollisions(s));
		assertEquals(60, e.health);
		assertTrue(s.bullets[slot].exploding);

		e.fireShot(1);
		e.fireShot(1);
		assertEquals(2, inFlight(e.shots));

		ResultPanel.reset();
		s.spawnBullet(0, e.posX + 5, e.posY + 5, 0, 0);
		// At 10 health the next hit sends the enemy to screenHeight + 40, the same retreat mark
		// EnemyTank uses. It scores 20, and slot 4 counts one kill.
		e.health = 10;
		e.checkCollisions(s);
		assertEquals(GameConfig.screenHeight + 40, e.posY);
		assertEquals(20, ResultPanel.getSlotValue(0));
		assertEquals(1, ResultPanel.getSlotValue(4));

		GameCanvas.flashing = true;                     // the bomb's flash: 25 a frame, one kill
		e.initialize(9, 1, 0, 60, -10);
		// Eight calls are twice the four that 100 health needs, yet points and kills move only
		// once.
		for (int i = 0; i < 8; i++) e.checkCollisions(scene());
		GameCanvas.flashing = false;
		assertEquals(40, ResultPanel.getSlotValue(0));
		assertEquals(2, ResultPanel.getSlotValue(4));

		Enemy four = new Enemy(-1, 1);
		four.initialize(4, 1, 3, 60, -10);              // row 3 fires three at once (state 16)
		four.loadImages(4);
		// 24 renders are enough to reach the state that fires three shots at once.
		for (int i = 0; i < 24; i++) four.render(g, s, 0, 0);
		assertEquals(3, inFlight(four.shots));
	}

	@Test
	public void aBossDiesThroughItsDeathSequenceAndFreesTheMap()
	{
		GameScene s = scene();
		Enemy boss = new Enemy(-1, 1);
		boss.initialize(6, 1, 9, 60, -10);
		boss.loadImages(6);
		boss.posY = 20;
		boss.render(g, s, 0, 0);
		ResultPanel.reset();
		// With spawnDone set and 1 health, a hit scores 50 but the boss stays active for its death
		// sequence. When that ends, spawnDone is cleared so the map can go on.
		GameCanvas.spawnDone = true;
		boss.health = 1;
		s.spawnBullet(0, boss.posX + 20, boss.posY + 20, 0, 0);
		boss.checkCollisions(s);
		assertTrue(boss.active);
		assertEquals(50, ResultPanel.getSlotValue(0));
		GameCanvas.flashing = true;                     // a flash in the death sequence kills no more
		boss.render(g, s, 0, 0);
		GameCanvas.flashing = false;
		assertEquals(50, ResultPanel.getSlotValue(0));
		int frames = 0;
		while (boss.active)
		{
			boss.render(g, s, 0, 0);
			assertTrue(++frames < 200);
		}
		assertFalse(GameCanvas.spawnDone);
	}

	@Test
	public void tankAimsFiresTakesHitsAndRetreats()
	{
		GameScene s = scene();
		s.setPosition(50, 150);
		EnemyTank t = new EnemyTank();
		// Kind 0 is 23 px with 400 health. From 50,50 the target 50,150 has dx 0 and dy 100,
		// giving 0. Target 45 gives dx -5 and so 4. Target 120,60 gives dx 70 and dy 10, which
		// first matches 3.
		t.spawn(0, 50, 50);
		t.updateAndDraw(g, img, 0, 0, 0, 0, s);
		assertEquals(0, t.getDirection(50, 150));
		assertEquals(4, t.getDirection(45, 150));
		assertEquals(3, t.getDirection(120, 60));
		// The ticks reach 49, short of fireInterval 50, so nothing fires. The next update hits 50
		// and fires into the first free slot.
		for (int i = 0; i < 48; i++) t.updateAndDraw(g, img, 0, 0, 0, 0, s);
		assertEquals(0, inFlight(t.shots));
		t.updateAndDraw(g, img, 0, 0, 0, 0, s);
		assertEquals(1, inFlight(t.shots));

		// A bullet at 55,55 lies inside the hitbox: 400 - 40 = 360, and updateAndDraw returns
		// true. At 10 health the next hit retreats the tank. It stays active until every shot is
		// back at -40.
		s.spawnBullet(0, 55, 55, 0, 0);
		assertTrue(t.updateAndDraw(g, img, 0, 0, 0, 0, s));
		assertEquals(360, t.health);
		t.health = 10;
		s.spawnBullet(0, 55, 55, 0, 0);
		t.updateAndDraw(g, img, 0, 0, 0, 0, s);
		assertTrue(t.retreating);
		int frames = 0;
		while (t.active)
		{
			t.updateAndDraw(g, img, 0, 0, 0, 0, s);
			assertTrue(++frames < 300);
		}
	}

	@Test
	public void tankRidesTheGroundFromAboveAndLeavesAtTheBottom()
	{
		GameScene s = scene();
		ScrollLayer ground = new ScrollLayer();
		ground.setView(0, 0, 176, 208);
		EnemyTank t = new EnemyTank();
		t.spawn(1);
		EnemyTank[] tanks = { t };
		int frames = 0;
		// update records the layer's drawY only on its first call. posY is -23 plus 2 for each
		// later frame, so frame 117 gives -23 + 232 = 209. onSprites false keeps the random
		// startX.
		while (!t.retreating)
		{
			ground.drawMoving(g, img, new int[][] { { 0, 0, 1 } }, 176, 128, 0, 200, 0, 0);
			t.update(ground, tanks, false);
			t.render(g, s, 0, 0);
			assertTrue(++frames < 200);
		}
		assertEquals(117, frames);                     // from y -23 down 2 a frame, past 208
	}

	@Test
	public void mapRowsSpawnByTypeUntilTheBossStopsTheMap() throws Exception
	{
		startGame();
		Field f = GameCanvas.class.getDeclaredField("mapRows");
		f.setAccessible(true);
		String[] rows = (String[]) f.get(canvas);
		assertEquals("0080000", rows[0]);              // time, x in 3 digits, type in 2, lane
		assertEquals("150060000", rows[1]);
		assertEquals("2300070060", rows[8]);
		assertEquals("", rows[9]);

		GameCanvas.cheatOn = true;
		GameCanvas.timer = -2290;                       // rows 1 to 8 fire a tick apart
		// Rows 1 to 8 spawn enemy types 0, 1, 4 and 6 in pool order, three tanks and a group.
		// Moving the timer on by 1000 leaves mapIndex at 9, the empty row, so the map advances no
		// further.
		waitFor("the boss", 5000, () -> GameCanvas.spawnDone);
		String types = "";
		for (Enemy e : canvas.enemies) if (e.active) types += e.type;
		assertEquals("0146", types);
		int tanks = 0;
		for (EnemyTank t : canvas.tanks) if (t.active) tanks++;
		assertEquals(3, tanks);
		assertTrue(canvas.groups[0].active);
		GameCanvas.timer -= 1000;
		Thread.sleep(200);
		assertEquals(9, field("mapIndex"));
		// Returns to the menu and clears the cheat, as later tests expect.
		GameMIDlet.display.callSerially(() -> canvas.changeState(3));
		waitState(3, 2000);
		GameCanvas.cheatOn = false;
	}

	@Test
	public void soundOptionWrapsAndMutesTheMusic() throws Exception
	{
		SettingsScreen settings = new SettingsScreen();
		SettingsScreen.optionValues[0] = 0;
		// Option 0 flips 0 to 1 and 1 flips back, while 2 leaves it. Value 1 is sound off, as
		// job14 shows.
		settings.adjustOption(0);
		assertEquals(1, SettingsScreen.optionValues[0]);
		settings.adjustOption(1);
		assertEquals(0, SettingsScreen.optionValues[0]);
		settings.adjustOption(2);
		assertEquals(0, SettingsScreen.optionValues[0]);

		Field f = MusicPlayer.class.getDeclaredField("instance");
		f.setAccessible(true);
		MusicPlayer music = (MusicPlayer) f.get(null);
		// With sound on playSound sets the path. After stopSound and sound off, neither playSound
		// nor playEffect sets it.
		SettingsScreen.playSound("/boss.mid");
		assertEquals("/boss.mid", music.resourcePath);
		settings.stopSound();
		settings.adjustOption(1);
		SettingsScreen.playSound("/boss.mid");
		SettingsScreen.playEffect("/up.mid");
		assertEquals(null, music.resourcePath);
		SettingsScreen.optionValues[0] = 0;
	}
}
