/*
 * Starts a new game from the main menu and walks its intro boards. The first board's text is still
 * being typed when the soft key is ready; one fire finishes it and the next moves on. More fires
 * bring the second group of boards, and the right soft key then skips into day 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Game 2's intro boards: typed out, paged with fire, skipped with the soft key; a new game then starts its first day
public class Game2StoryTest extends Game2Test {

	private static String text() throws Exception {
		return (String) field("currentText");
	}

	@Test
	public void theIntroPagesAndSkipsIntoTheFirstDay() throws Exception {
		startToMenu();
		choose(2);
		assertEquals(60, game.screenState);
		assertEquals(0, game.storyIndex);
		Phone.framesUntil(game, () -> game.getSoftKey(1) == 6, 100);
		assertNotNull("board 0", field("boardImage"));
		String first = text();
		assertTrue("typed out", (Integer) field("textCharCount") < first.length());
		press(Phone.FIRE);
		assertEquals("fire completes the text", first.length(), field("textCharCount"));
		press(Phone.FIRE);
		// This compares identity, so it holds as soon as currentText refers to another String
		// object.
		assertTrue("then goes on", first != text());
		press(Phone.FIRE);
		press(Phone.FIRE);
		Phone.framesUntil(game, () -> game.getSoftKey(1) == 6, 100);
		assertEquals("the next board", 1, field("storyGroup"));
		press(Phone.SOFT_RIGHT);
		until(0);
		assertEquals(1, game.dayNumber);
		assertEquals("Day 1", text());
	}
}
