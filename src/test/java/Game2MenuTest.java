/*
 * Opens game 2's main menu once with startToMenu, then checks menu navigation, which items appear
 * under which flags, help scrolling and how options are saved. Tests share the Game, so each one
 * starts with buildMenu or leaves menu 0 rebuilt. opens checks that a menu's title is the label of
 * the item that opened it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// Game 2's menus, help and options, driven by keys from the main menu
public class Game2MenuTest extends Game2Test {

	@BeforeClass
	public static void open() throws Exception {
		startToMenu();
	}

	// the item opens the menu it names
	private static void opens(int item, int kind) {
		// The label is read before choose, since menuLabels can change when a menu opens.
		String label = game.menuLabels[item];
		choose(item);
		assertEquals(kind, game.menuId);
		assertEquals(label, title());
	}

	private static void back(int kind) {
		press(Phone.SOFT_RIGHT);
		assertEquals(kind, game.menuId);
	}

	@Test
	public void menusOpenFromTheirItemsAndGoBack() {
		game.buildMenu(0);
		opens(5, 2);
		opens(12, 3);
		back(2);
		opens(13, 9);
		assertEquals("English", game.getItemLabel(0));
		press(Phone.FIRE);
		assertEquals("a language chosen, back to the options", 2, game.menuId);
		back(0);
		opens(7, 7);
		back(0);
	}

	private static int[] items(int kind) {
		game.buildMenu(kind);
		// Only the first menuItemCount ids belong to the menu just built, so the copy stops there.
		return Arrays.copyOf(game.itemIds, game.menuItemCount);
	}

	@Test
	public void itemsFollowTheirFlags() {
		assertArrayEquals(new int[] { 2, 3, 5, 6, 7, 8 }, items(0));
		game.hasExtraUnit = true;
		game.soundEnabled = false;
		// With an extra unit and sound off, resume (9) replaces 2 and difficulty item 7
		// disappears.
		assertArrayEquals("resume, no difficulty", new int[] { 9, 3, 5, 6, 8 }, items(0));
		game.hasExtraUnit = false;
		game.soundEnabled = true;
		assertArrayEquals(new int[] { 18, 19 }, items(3));
		game.savedProgress = 22;
		game.languageSelected = false;
		// A save turns the first item into continue (17), and without a chosen language 20 comes
		// second.
		assertArrayEquals("continue a saved game", new int[] { 17, 20 }, items(3));
		assertArrayEquals(new int[] { 17, 18 }, items(6));
		game.savedProgress = 0;
		game.languageSelected = true;
		String[] languages = game.languageNames;
		game.languageNames = new String[] { "English" };
		// languageNames is restored afterwards, and menu 0 is rebuilt for the other tests.
		assertArrayEquals("one language: no language item", new int[] { 12, 14, 15, 16 }, items(2));
		game.languageNames = languages;
		game.buildMenu(0);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		game.buildMenu(0);
		choose(3);
		assertEquals(51, game.screenState);
		assertEquals("How to play", title());
		assertTrue("longer than its box", game.totalTextHeight > game.visibleTextHeight);
		press(Phone.DOWN);
		press(Phone.DOWN);
		int pos = game.getScrollPos();
		assertTrue(pos > 0);
		press(Phone.UP);
		assertTrue(game.getScrollPos() < pos);
		press(Phone.SOFT_RIGHT);
		assertEquals(50, game.screenState);
		assertEquals("How to play", game.getItemLabel(game.menuSelection));
	}

	@Test
	public void optionsAreSavedAndReadBack() throws Exception {
		game.buildMenu(0);
		choose(5);
		boolean sound = game.soundOn;
		choose(14);
		assertEquals(!sound, game.soundOn);
		assertEquals(sound ? "Sound: off" : "Sound: on", game.getItemLabel(game.menuSelection));
		choose(13);
		// The second row of the language menu switches the labels to German, where label 0 reads
		// "Ja".
		press(Phone.DOWN);
		press(Phone.FIRE);
		assertEquals("Ja", game.menuLabels[0]);
		press(Phone.SOFT_RIGHT);
		choose(7);
		choose(24);
		assertEquals(3, Difficulty.mode);
		// The chosen difficulty's label is marked with a leading "* ".
		assertEquals("* " + game.menuLabels[24], game.getItemLabel(game.menuSelection));
		// as at the next start
		game.soundOn = sound;
		// The in-memory values are reset so readOptions must take sound, difficulty and language
		// from what was saved.
		Difficulty.mode = 1;
		game.readOptions();
		assertEquals(!sound, game.soundOn);
		assertEquals(3, Difficulty.mode);
		assertEquals("Ja", game.menuLabels[0]);
		assertEquals("de", game.localePrefix);
		game.buildMenu(2);
		choose(13);
		// Row 0 of the language menu brings English back, and label 0 reads "Yes" again.
		press(Phone.FIRE);
		assertEquals("Yes", game.menuLabels[0]);
	}
}
