import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** application entry point */
public class GameMIDlet extends MIDlet
{
	private GameCanvas gameCanvas;			// where it all happens
	public static Display display;			// ties the MIDlet to the screen

	/** constructor */
	public GameMIDlet()
	{
		gameCanvas = new GameCanvas(this);	// pass midlet so can close self
	}

	/** MIDlet interface: start MIDlet */
	public void startApp()
	{
		// display is static and set only on the first startApp, so a resume after pauseApp skips
		// gameCanvas.start() and the canvas is started only once.
		if (display == null)				// only if this is the very start
		{
			display = Display.getDisplay(this);
			gameCanvas.start();
		}

		// Runs on every start, including a resume, so the canvas is shown again.
		display.setCurrent(gameCanvas);  //start the display
	}

	/** MIDlet interface: pause */
	public void pauseApp()
	{
	}

	/** MIDlet interface: Destroy MIDlet */
	public void destroyApp(boolean unconditional)
	{
		gameCanvas.stop();
	}

	/** destroy the MIDlet */
	public void quit()
	{
		gameCanvas.stop();
		destroyApp(true);
		notifyDestroyed();
	}
}
