/*
 * Steps one MainMidlet from its first start, through the language question and the title that
 * waits for a key, to loading and the main menu. It then checks the menu's title, first item, soft
 * key and wrapping cursor, and tries Exit twice: fire alone returns to the menu, while up then
 * fire closes the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Game 2 starts through the language question, logos, title and loading into its main menu; quitting asks first
public class Game2StartTest extends Game2Test {

	@Test
	public void startsIntoTheMainMenuAndQuitsOnlyOnYes() throws Exception {
		start();
		assertEquals("the first start asks for the language", 8, game.menuId);
		press(Phone.FIRE);
		until(90);
		until(91);
		Phone.frames(game, 40);
		assertEquals("the title waits for a key", 91, game.screenState);
		press(Phone.FIRE);
		assertEquals("loading", 92, game.screenState);
		until(50);
		assertEquals(0, game.menuId);
		assertEquals("Main menu", title());
		assertEquals("Play", game.getItemLabel(0));
		assertEquals("select icon", 0, game.getSoftKey(0));
		assertEquals(0, game.menuSelection);
		press(Phone.DOWN);
		assertEquals(1, game.menuSelection);
		press(Phone.UP);
		press(Phone.UP);
		// From row 1 the two presses pass row 0 and wrap round to the last row.
		assertEquals("the cursor wraps", game.menuItemCount - 1, game.menuSelection);
		choose(8);
		assertEquals(4, game.menuId);
		assertEquals("Exit", title());
		press(Phone.FIRE);
		assertEquals("no goes back", 0, game.menuId);
		choose(8);
		press(Phone.UP);
		press(Phone.FIRE);
		// The quit is seen from outside: the wait ends once the bridge no longer reports a
		// MainMidlet, and fails after five seconds.
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet), 5000);
	}
}
