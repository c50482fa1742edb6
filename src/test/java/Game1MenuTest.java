/*
 * Starts one Game through PngUtil and drives its menus with key presses, moving frames only
 * through Phone calls. Every test shares that Game, so start runs once and toMainMenu brings each
 * test back to menu 0 in state 81 first. chooseRow and choose move the cursor and fire, and field
 * reads private GameScreen state by reflection. Several tests change flags or lists directly, then
 * rebuild a menu with openMenu and read itemIds and menuItemCount.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Game 1's menus, questions, help, awards and options, driven by keys through Game as PngUtil creates it
public class Game1MenuTest {

	/**
	 * Shared by every test, so each test has to end somewhere toMainMenu can return from.
	 */
	private static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = (Game) Phone.startStepped("PngUtil");
		Phone.framesUntil(game, new Phone.Check() {
			public boolean done() {
				return game.state == 91;
			}
		}, 400);
		Phone.press(game, Phone.FIRE);
		Phone.framesUntil(game, new Phone.Check() {
			public boolean done() {
				return game.state == 81;
			}
		}, 100);
		chooseRow(0); // English
	}

	@Before
	public void toMainMenu() {
		// Bounded at six steps so a test left deep in the menus cannot loop forever. On menus 4
		// and 5 it picks item 1 instead of backing out with the right soft key; on menu 5,
		// exitAsksAndOnlyYesQuits shows item 1 returns to menu 0.
		for (int i = 0; i < 6 && !(game.state == 81 && game.menuId == 0); i++) {
			if (game.state == 81 && (game.menuId == 4 || game.menuId == 5)) choose(1);
			else Phone.press(game, Phone.SOFT_RIGHT);
		}
		// Fails here if six steps were not enough, before the test itself runs.
		assertEquals(0, game.menuId);
	}

	private static void chooseRow(int row) {
		// A negative menuSelection gets one DOWN press first, so the loop below compares real
		// rows.
		if (game.menuSelection < 0) Phone.press(game, Phone.DOWN);
		while (game.menuSelection != row) Phone.press(game, game.menuSelection < row ? Phone.DOWN : Phone.UP);
		Phone.frames(game, 12); // the cursor slides there
		Phone.press(game, Phone.FIRE);
	}

	/**
	 * Finds the row that holds the item id. The scan has no bound, so an id missing from the menu
	 * runs past itemIds and throws ArrayIndexOutOfBoundsException.
	 */
	private static void choose(int item) {
		int row = 0;
		while (game.itemIds[row] != item) row++;
		chooseRow(row);
	}

	/**
	 * getDeclaredField only finds fields declared in GameScreen itself, not ones inherited by it
	 * or added in Game.
	 */
	private static Object field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	@Test
	public void submenusOpenFromTheirItemAndGoBack() {
		// Item 5 opens menu 2, and item 12 inside it opens menu 3; each right soft key goes back
		// one level.
		choose(5);
		assertEquals(2, game.menuId);
		assertEquals("a submenu's title is the text of its item", 5, game.selectedIndex);
		choose(12);
		assertEquals(3, game.menuId);
		assertEquals(12, game.selectedIndex);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(2, game.menuId);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(0, game.menuId);
	}

	@Test
	public void itemsFollowTheirFlags() {
		// Flags are set directly and the menu rebuilt with openMenu, with no key presses.
		game.gameInProgress = true;
		game.openMenu(0);
		assertEquals("a game in progress resumes", 9, game.itemIds[0]);
		game.gameInProgress = false;
		game.savedProgress = 1;
		game.openMenu(3);
		assertEquals("a saved game continues", 16, game.itemIds[0]);
		assertEquals(1, game.menuItemCount);
		game.openMenu(6);
		assertEquals(17, game.itemIds[1]);
		game.savedProgress = 0;
		game.openMenu(3);
		assertEquals(17, game.itemIds[0]);
		game.openMenu(0);
		assertEquals("no extra item", 6, game.menuItemCount);
		String[] languages = game.languageNames;
		game.languageNames = new String[] { "English" };
		game.openMenu(2);
		assertEquals("one language: no language item", 3, game.menuItemCount);
		// languageNames is restored and menu 0 reopened, so later tests find the shared Game as
		// they expect.
		game.languageNames = languages;
		game.openMenu(0);
	}

	@Test
	public void exitAsksAndOnlyYesQuits() {
		// Item 8 only opens confirmation menu 5; item 1 there returns to menu 0 and PngUtil stays
		// the current MIDlet.
		choose(8);
		assertEquals(5, game.menuId);
		assertEquals(23, game.selectedIndex);
		choose(1);
		assertEquals(0, game.menuId);
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof PngUtil);
	}

	@Test
	public void helpShowsTheVersionAndScrolls() throws Exception {
		choose(6);
		assertEquals(82, game.state);
		assertTrue(((String[]) field("helpTexts"))[0].indexOf("Version 1.0.0") >= 0);
		Phone.press(game, Phone.SOFT_RIGHT);
		choose(4);
		assertEquals(2, game.helpPage);
		assertTrue("the page is longer than its box", game.totalTextHeight > game.visibleTextHeight);
		Phone.press(game, Phone.DOWN);
		// One DOWN press scrolls 8; the second UP press shows scrolling stops at 0 and does not go
		// negative.
		assertEquals(8, game.getScrollPos());
		Phone.press(game, Phone.UP);
		Phone.press(game, Phone.UP);
		assertEquals(0, game.getScrollPos());
	}

	@Test
	public void awardsShowLockedOnesAsSilhouettes() throws Exception {
		choose(3);
		assertEquals(50, game.state);
		assertTrue((Boolean) field("awardLocked"));
		assertEquals("locked: a black silhouette", 0, pixel((Image) field("awardImage")));
		// 20000 is enough to unlock award 1 but not award 2, so LEFT from award 2 shows an
		// unlocked image.
		game.keepScore(20000);
		Phone.press(game, Phone.RIGHT);
		assertTrue("award 2 needs 37500", (Boolean) field("awardLocked"));
		Phone.press(game, Phone.LEFT);
		assertFalse((Boolean) field("awardLocked"));
		assertTrue(pixel((Image) field("awardImage")) != 0);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(81, game.state);
	}

	/**
	 * Reads the single pixel at (50, 50) and masks off the alpha byte, so pure black reads 0.
	 */
	private static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 50, 50, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void soundAndLanguageAreKept() {
		choose(5);
		choose(14);
		assertFalse(game.soundOn);
		// The settings are replaced with zeros so readSettings has to reload them, which proves
		// the value was stored and not only held in memory.
		game.settings = new byte[16];
		game.readSettings();
		assertEquals("sound off read back", 1, game.settings[Game.SOUND_OFF]);
		choose(14);
		assertTrue(game.soundOn);
		choose(13);
		assertEquals(8, game.menuId);
		// Row 1 of language menu 8 gives German texts and is stored as language 2.
		chooseRow(1);
		assertEquals(0, game.menuId);
		assertEquals("Spielen", game.texts[2]);
		game.settings = new byte[16];
		game.readSettings();
		assertEquals(2, game.settings[Game.LANGUAGE]);
		choose(5);
		choose(13);
		// English is chosen again so later tests still read English texts.
		chooseRow(0);
		assertEquals("Play", game.texts[2]);
	}
}
