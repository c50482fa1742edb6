import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Game 1: a resource that fails to load shows the error screen, and the frame loop stops
public class Game1ErrorTest {

	@Test
	public void aMissingLogoShowsTheErrorScreen() throws Exception {
		final Game game = (Game) Phone.startStepped("PngUtil");
		// imageFiles is static, so this change stays for the rest of the JVM.
		GameData.imageFiles[1] = "/missing.png";
		Phone.framesUntil(game, new Phone.Check() {
			public boolean done() {
				return game.state == 93;
			}
		}, 100);
		assertTrue(AppCanvas.halted);
	}
}
