import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Game 2: a resource that fails to load shows the error screen, and the frame loop stops
public class Game2ErrorTest extends Game2Test {

	@Test
	public void aMissingFileShowsTheErrorScreen() throws Exception {
		start();
		// This is set before the fire that loads the splash images, so that load fails on the next
		// frames.
		Drawable.splashPaths[0] = "/missing.png";
		press(Phone.FIRE);
		Phone.frames(game, 2);
		assertEquals(93, game.screenState);
		assertTrue(AppCanvas.halted);
	}
}
