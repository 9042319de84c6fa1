import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Starts GameMIDlet once per JVM in MicroEmulator's Headless host, and drives its canvas as the
 * host does: keys through keyPressed/keyReleased.
 */
public class GameHost
{
	static GameCanvas canvas;

	static synchronized GameCanvas start() throws Exception
	{
		if (canvas == null)
		{
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
			waitFor("the canvas shown", 10000, () -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() instanceof GameCanvas);
			canvas = (GameCanvas) GameMIDlet.display.getCurrent();
		}
		return canvas;
	}

	static void press(int... keys) throws Exception
	{
		for (int key : keys)
		{
			canvas.keyPressed(key);
			Thread.sleep(60);
			canvas.keyReleased(key);
			Thread.sleep(60);
		}
	}

	static int field(String name) throws Exception
	{
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(canvas);
	}

	static int state() throws Exception
	{
		return field("gameState");
	}

	static int subState() throws Exception
	{
		return field("subState");
	}

	static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what + (canvas == null ? "" : " in state " + state() + "/" + subState()));
			}
			Thread.sleep(10);
		}
	}

	static void waitState(int state, long millis) throws Exception
	{
		waitFor("state " + state, millis, () -> state() == state);
	}

	static void waitPlay(int subState, long millis) throws Exception
	{
		waitFor("state 5 substate " + subState, millis, () -> state() == 5 && subState() == subState);
	}

	/** The main menu's selected entry, from 0. */
	static int selected() throws Exception
	{
		Field f = GameCanvas.class.getDeclaredField("mainMenu");
		f.setAccessible(true);
		return ((Carousel) f.get(canvas)).selected;
	}

	/** From the main menu: entry 1, the start screen, then play of stage 1. */
	static void startGame() throws Exception
	{
		waitState(3, 5000);
		press(-5);
		waitState(15, 2000);
		press(-5);
		waitPlay(4, 10000);
	}

	/** Lets the map run on to the stage's boss, then leaves it one hit point. */
	static Enemy boss() throws Exception
	{
		GameCanvas.timer = -2290;
		waitFor("the boss", 10000, () -> activeBoss() != null);
		Enemy boss = activeBoss();
		boss.health = 1;
		return boss;
	}

	private static Enemy activeBoss()
	{
		for (Enemy e : canvas.enemies)
		{
			if (e.active && e.bounces) return e;
		}
		return null;
	}

	/** The record the game saves in a store: the sound setting, then five names and scores. */
	static String savedRecord(String store) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		StringBuilder text = new StringBuilder("sound " + in.readInt());
		for (int i = 0; i < 5; i++)
		{
			text.append(',');
			for (int j = 0; j < 4; j++) text.append(in.readChar());
			text.append(' ').append(in.readInt());
		}
		return text.toString();
	}

	static Graphics graphics()
	{
		return Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
	}
}
