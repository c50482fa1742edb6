import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Game 2: a resource that fails to load shows the error screen, and the frame loop stops
public class Game2ErrorTest extends Game2Test {

	@Test
	public void aMissingFileShowsTheErrorScreen() throws Exception {
		start();
		game.extraTexts[1] = "xx";
		press(Phone.DOWN);
		press(Phone.FIRE);
		assertEquals(93, game.screenState);
		assertTrue(AppCanvas.isPainting);
		assertEquals("the texts stay", "Yes", game.menuLabels[0]);
	}
}
