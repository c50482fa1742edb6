/*
 * Ties the MIDlet lifecycle to one Difficulty canvas: the constructor builds it, startApp shows
 * and starts it, destroyApp stops it, and pausing leaves it untouched.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet entry point
public final class MainMidlet extends MIDlet {

	private Display display;
	private Difficulty gameCanvas;

	static {
		System.gc();
	}

	public MainMidlet() {
		display = Display.getDisplay(this);
		gameCanvas = new Difficulty(this, display);
	}

	/**
	 * MIDP calls this again on resume after a pause.
	 */
	public final void startApp() {
		display.setCurrent(gameCanvas);
		gameCanvas.start();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		gameCanvas.stop();
	}
}
