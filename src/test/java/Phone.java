import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts a MIDlet of the suite on MicroEmulator's headless 240x320 device and drives its canvas
public final class Phone {

	// MicroEmulator's key codes
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public interface Check {
		boolean done();
	}

	// starts the MIDlet with its frame loop running; one MIDlet a test JVM
	public static AppCanvas start(String midlet) throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "src/main/jad/MANIFEST.MF", "--resizableDevice", "240",
				"320", midlet });
		final Object[] current = new Object[1];
		waitFor(new Check() {
			public boolean done() {
				// Until the canvas is shown, the current displayable may be another screen or
				// null. instanceof is false for both, so polling goes on.
				current[0] = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
				return current[0] instanceof AppCanvas;
			}
		}, 10000);
		return (AppCanvas) current[0];
	}

	// starts the MIDlet, then stops its frame loop: the test steps it with frames()
	public static AppCanvas startStepped(String midlet) throws Exception {
		AppCanvas canvas = start(midlet);
		canvas.stop();
		// Leaves three frame periods for a frame-loop pass still under way to end, so that it does
		// not overlap the frames the test steps itself.
		Thread.sleep(3 * AppCanvas.FRAME_MS);
		return canvas;
	}

	public static void waitFor(Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.done()) {
			// The deadline is tested only after a failed check, so a check that holds late still
			// passes.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	// n frames of the game, each painted as the device would
	public static void frames(AppCanvas canvas, int n) {
		Image screen = Image.createImage(canvas.screenWidth, canvas.screenHeight);
		for (int i = 0; i < n; i++) {
			canvas.frame(AppCanvas.FRAME_MS);
			canvas.paint(screen.getGraphics());
		}
	}

	// steps frames until the check holds
	public static void framesUntil(AppCanvas canvas, Check check, int max) {
		// The check runs before every frame, so a check that already holds steps no frame at all.
		for (int i = 0; i < max && !check.done(); i++) frames(canvas, 1);
		if (!check.done()) throw new AssertionError("not reached in " + max + " frames");
	}

	// a key pressed and released, handed on at the next frame
	public static void press(AppCanvas canvas, int code) {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		frames(canvas, 1);
	}
}
