/*
 * Runs Game in its own frame loop to state 91, then fire takes it to the menus, where a first
 * start shows language menu 9. After stop the test moves frames itself: it picks English, moves to
 * the last item of menu 0, asks to exit and confirms. It then waits until PngUtil is no longer the
 * current MIDlet. The waitFor limits here are in milliseconds, not frames.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Game 1 starts in its frame loop through the logos and the title to its menus, and exits from the main menu
public class Game1StartTest {

	@Test
	public void startsIntoTheMainMenuAndExits() throws Exception {
		final Game game = (Game) Phone.start("PngUtil");
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return game.state == 91;
			}
		}, 15000);
		game.keyPressed(Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return game.state == 81;
			}
		}, 5000);
		assertEquals("first start asks for the language", 9, game.menuId);
		// From here frames move only through the Phone calls, after stop and a 200 ms pause.
		game.stop();
		Thread.sleep(200);
		Phone.press(game, Phone.DOWN);
		Phone.press(game, Phone.DOWN);
		// Two DOWN presses land on row 1, then UP returns to row 0.
		assertEquals(1, game.menuSelection);
		Phone.frames(game, 4);
		Phone.press(game, Phone.UP);
		Phone.frames(game, 4);
		Phone.press(game, Phone.FIRE);
		assertEquals(0, game.menuId);
		assertEquals("Play", game.getItemName(0));
		// Exit is the last row of the main menu.
		int exit = game.menuItemCount - 1;
		while (game.menuSelection < exit) Phone.press(game, Phone.DOWN);
		Phone.frames(game, 4);
		// On Exit the left soft key opens confirmation menu 5.
		Phone.press(game, Phone.SOFT_LEFT);
		assertEquals("exit asks first", 5, game.menuId);
		Phone.frames(game, 4);
		Phone.press(game, Phone.FIRE);
		Phone.waitFor(new Phone.Check() {
			public boolean done() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof PngUtil);
			}
		}, 5000);
	}
}
