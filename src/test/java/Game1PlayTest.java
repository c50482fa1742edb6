/*
 * Starts Game through PngUtil and plays it with keys, stepping frames through Phone. startGame
 * takes the title screen to the menus and picks English. enter loads a packed save into progress
 * and continues it, and walk and hold steer the player one frame at a time. These static helpers
 * also serve Game1PlayRulesTest, which is why startGame sets the static game. The tests cover the
 * intro, items, doors, forms, awards, shooting, room changes, dialogues, the pause map, death, the
 * boss and continuing a save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

// Game 1's play, driven by keys through Game as PngUtil creates it
public class Game1PlayTest {

	/**
	 * Set by startGame as well, so helpers called from Game1PlayRulesTest act on that class's
	 * Game.
	 */
	static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = startGame();
	}

	static Game startGame() throws Exception {
		final Game g = (Game) Phone.startStepped("PngUtil");
		Phone.framesUntil(g, () -> g.state == 91, 400);
		Phone.press(g, Phone.FIRE);
		Phone.framesUntil(g, () -> g.state == 81, 100);
		// Must be set before choose, which reads the static game.
		game = g;
		// Item id 0 is found in itemIds; the inline comment names the item.
		choose(0); // English
		return g;
	}

	// the menu item chosen with the cursor keys and fire
	static void choose(int item) {
		// Finds the item's row first; an id not in the menu runs past itemIds and throws.
		int row = 0;
		while (game.itemIds[row] != item) row++;
		if (game.menuSelection < 0) Phone.press(game, Phone.DOWN);
		while (game.menuSelection != row) Phone.press(game, game.menuSelection < row ? Phone.DOWN : Phone.UP);
		Phone.frames(game, 12);
		Phone.press(game, Phone.FIRE);
	}

	// continues a game saved as: room, form, forms, facing, offset, flags, score, rooms visited; back once walked in
	static void enter(int... v) {
		byte[] b = new byte[32];
		// Packs eight ints into 32 bytes, high byte first: i >> 2 picks the value and 24 - 8 * (i
		// & 3) picks the byte. For example, v[5] = 1 << 6 fills bytes 20 to 23 with 0, 0, 0, 64.
		// Fewer than eight arguments throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 32; i++) b[i] = (byte) (v[i >> 2] >> 24 - 8 * (i & 3));
		game.progress = b;
		game.continueGame();
		// Waits up to 80 frames for the player to be able to act.
		Phone.framesUntil(game, () -> Actor.canAct(), 80);
	}

	// walks to x, then to y, holding the arrow keys (a dialogue on the way read through)
	static void walk(int x, int y) {
		// Runs only in state 0 or 2 and for at most 200 steps. It returns without failing when it
		// stops early, so callers assert what they need.
		for (int i = 0; i < 200 && (game.state == 0 || game.state == 2); i++) {
			if (game.state == 2) Phone.press(game, Phone.FIRE);
			int dx = x - Actor.player.posX, dy = y - Actor.player.posY;
			// Moves along x first, then along y, with a 3-pixel dead zone. From (166, 166) to
			// (214, 334) it presses RIGHT until dx is 3 or less, then DOWN.
			int key = dx > 3 ? Phone.RIGHT : dx < -3 ? Phone.LEFT : dy > 3 ? Phone.DOWN : dy < -3 ? Phone.UP : 0;
			if (key == 0) return;
			// One frame per step, so the position is read again before every key.
			hold(key, 1);
		}
	}

	static void hold(int key, int frames) {
		// The key stays down for exactly the given number of frames and is then released.
		game.keyPressed(key);
		Phone.frames(game, frames);
		game.keyReleased(key);
	}

	/**
	 * Pass null as o for a static field.
	 */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// a live enemy of the room, or null
	static Actor enemy() throws Exception {
		Actor[] pool = (Actor[]) field(Actor.class, null, "pool");
		// Walks the pool from poolCount - 1 down to 0 and returns the first kind 1 actor with
		// health left that is not hidden.
		for (int i = (Integer) field(Actor.class, null, "poolCount"); --i >= 0;) {
			Actor a = pool[i];
			if ((Integer) field(Actor.class, a, "kind") == 1 && a.health > 0 && !(Boolean) field(Actor.class, a, "hiddenFlag")) return a;
		}
		return null;
	}

	@Test
	public void newGamePlaysTheIntroThenStartsAtTheStartPoint() throws Exception {
		game.gameInProgress = false;
		game.openMenu(0);
		choose(2);
		// If item 2 leads to menu 6 rather than straight on, item 17 is taken there.
		if (game.menuId == 6) choose(17);
		assertEquals(60, game.state);
		Phone.frames(game, 4);
		String line = (String) field(GameScreen.class, game, "currentText");
		// Four frames in, the line is still only partly shown. The first FIRE completes it, and
		// the second FIRE moves to another line.
		assertTrue("revealed letter by letter", (Integer) field(GameScreen.class, game, "textPos") < line.length());
		Phone.press(game, Phone.FIRE);
		assertEquals(line.length(), field(GameScreen.class, game, "textPos"));
		Phone.press(game, Phone.FIRE);
		assertFalse(line.equals(field(GameScreen.class, game, "currentText")));
		// The right soft key skips the rest of the intro.
		Phone.press(game, Phone.SOFT_RIGHT);
		Phone.framesUntil(game, () -> Actor.canAct(), 60);
		assertEquals(0, game.selectedCard);
		assertTrue(game.playerStats.hasCard(0));
		assertEquals("below the start pad", 334, Actor.player.posY);
	}

	@Test
	public void playTakesItemsOpensTheDoorChangesFormAndAwards() throws Exception {
		enter(0, 0, 1, -1, 0, 0, 10000, 1);
		game.settings[Game.BEST] = game.settings[Game.BEST + 1] = game.settings[Game.BEST + 2] = game.settings[Game.BEST + 3] = 0;
		// The door tile is read before the plate is stepped on, so the two asserts compare before
		// and after.
		int door = game.viewport.getTile(6 * 48 + 24, 3 * 48 + 24);
		walk(214, 334);
		walk(214, 166);
		walk(166, 166);
		assertTrue("the plate's trigger sets the door's flag", game.isFlagSet(1));
		assertEquals(2, door);
		assertEquals("the deferred write opened the door", 0, game.viewport.getTile(6 * 48 + 24, 3 * 48 + 24));
		walk(262, 166);
		walk(262, 70);
		assertEquals(3, game.playerStats.forms);
		assertEquals("You can change into Spike now!", field(GameScreen.class, game, "currentText"));
		walk(72, 70);
		// The score rose from the 10000 it was entered with to 17000 along this path.
		assertEquals(17000, game.playerStats.score);
		assertTrue("the score rolls up", game.coins > 0);
		assertEquals("Award unlocked: Bronze Star", field(GameScreen.class, game, "currentText"));
		assertTrue(game.isUnlocked(0));
		Phone.frames(game, 3);
		// Three frames later soft key 0 shows 3. Pressing it sets frame 1 and blocks acting until
		// the change ends within 10 frames.
		assertEquals(3, game.getSoftKey(0));
		Phone.press(game, Phone.SOFT_LEFT);
		assertEquals(1, game.playerStats.frame);
		assertFalse("changing", Actor.canAct());
		Phone.frames(game, 10);
		assertTrue(Actor.canAct());
	}

	@Test
	public void shotsDestroyTheTurretAndTheSpawnersGroupOpensTheDoor() throws Exception {
		enter(1, 0, 1, 2, 166, 0, 0, 3);
		game.playerStats.healthMarks = game.playerStats.healthLeft = 40;
		walk(214, 166);
		// Up to 60 one-frame steps, pressing DOWN every fourth step and fire on the rest, until
		// the turret's group sets flag 9.
		for (int i = 0; i < 60 && !game.isFlagSet(9); i++) hold(i % 4 == 0 ? Phone.DOWN : Phone.FIRE, 1);
		assertTrue("the turret's group", game.isFlagSet(9));
		// Room 2 is entered with flag 6 (1 << 6) set and the visited value 7.
		enter(2, 0, 1, 0, 166, 1 << 6, 0, 7);
		game.playerStats.healthMarks = game.playerStats.healthLeft = 40;
		walk(166, 350);
		walk(70, 350);
		walk(70, 110);
		walk(166, 110);
		assertTrue("the line trigger starts the spawner", game.viewport.isFlagSet(33));
		for (int i = 0; i < 1000 && !game.isFlagSet(5); i++) {
			Actor e = enemy();
			int dx = e == null ? 0 : e.posX - Actor.player.posX;
			// Lines up with the enemy within 4 pixels on x, then on even steps faces it up or down
			// and fires on the others. With no enemy it just fires.
			hold(dx > 4 ? Phone.RIGHT : dx < -4 ? Phone.LEFT : e != null && i % 2 == 0 ? (e.posY < Actor.player.posY ? Phone.UP : Phone.DOWN) : Phone.FIRE, 1);
		}
		assertTrue("both spawned enemies gone", game.isFlagSet(5));
		walk(166, 60);
		hold(Phone.UP, 20);
		Phone.framesUntil(game, () -> game.selectedCard == 3, 60);
	}

	@Test
	public void walkingOutThroughAnOpenEdgeSlidesIntoTheRoomBeside() {
		// Flag 1 (1 << 1) is the flag whose deferred write opens the door in room 0, so the right
		// edge can be walked through.
		enter(0, 0, 1, -1, 0, 1 << 1, 0, 1);
		walk(214, 166);
		game.keyPressed(Phone.RIGHT);
		Phone.framesUntil(game, () -> game.isSliding(), 60);
		game.keyReleased(Phone.RIGHT);
		int y = Actor.player.posY;
		// After sliding, selectedCard 1 matches room 1, as enter(1, ...) gives elsewhere.
		Phone.framesUntil(game, () -> game.selectedCard == 1 && Actor.canAct(), 80);
		assertEquals(2, game.playerStats.facing);
		assertEquals("entered at the place it left", y, Actor.player.posY);
		assertTrue(Actor.player.posX < 30);
		assertTrue(game.playerStats.hasCard(1));
		// progress[3] is the low byte of the first packed value, the room, so entering room 1
		// saved it.
		assertEquals("saved on entering", 1, game.progress[3]);
	}

	@Test
	public void aTriggerStartsADialogueOnce() {
		enter(0, 0, 1, -1, 0, 0, 0, 1);
		walk(214, 334);
		hold(Phone.UP, 30);
		assertEquals(2, game.state);
		Phone.frames(game, 4);
		Phone.press(game, Phone.FIRE);
		Phone.press(game, Phone.FIRE);
		Phone.frames(game, 2);
		assertEquals(0, game.state);
		// Walking off and back onto the trigger leaves state 0, so the dialogue does not start a
		// second time.
		hold(Phone.DOWN, 15);
		hold(Phone.UP, 15);
		assertEquals(0, game.state);
	}

	@Test
	public void thePauseMenuOpensTheMapOfTheRoomsSeen() throws Exception {
		enter(1, 0, 3, 2, 166, 1 << 2, 0, 3);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(81, game.state);
		assertEquals(1, game.menuId);
		choose(10);
		assertEquals(3, game.state);
		assertEquals(1, game.selectedCard);
		assertNotNull(game.cards[1]);
		// The save sets flag 2 (1 << 2), and item 2 shows as hidden on the map while item 3 does
		// not.
		assertTrue("the gem taken", game.isHidden(2));
		assertFalse(game.isHidden(3));
		int y = (Integer) field(GameScreen.class, game, "scrollY");
		hold(Phone.UP, 5);
		assertTrue((Integer) field(GameScreen.class, game, "scrollY") < y);
		Phone.press(game, Phone.SOFT_RIGHT);
		assertEquals(1, game.menuId);
		choose(9);
		assertEquals(0, game.state);
	}

	@Test
	public void deathRestartsTheRoomAsEnteredThenEndsTheGame() {
		// Entered with a score of 3000; the capsule adds 2000, and the death resets the score to
		// 3000.
		enter(1, 0, 1, 2, 166, 0, 3000, 3);
		game.playerStats.healthLeft = 2;
		walk(70, 166);
		walk(70, 345);
		assertEquals("took the capsule", 5000, game.playerStats.score);
		Phone.framesUntil(game, () -> game.playerStats.healthLeft == 0, 40);
		assertFalse(Actor.canAct());
		Phone.framesUntil(game, () -> game.playerStats.lives == 2, 40);
		Phone.framesUntil(game, () -> Actor.canAct(), 100);
		assertEquals(1, game.selectedCard);
		assertEquals("as it came in", 3000, game.playerStats.score);
		assertEquals(1, game.playerStats.forms);
		assertEquals(5, game.playerStats.healthLeft);
		// With one life and one health, the next hit ends the game: menu 0 opens, no game is in
		// progress and the save is cleared.
		game.playerStats.lives = 1;
		game.playerStats.healthLeft = 1;
		walk(70, 345);
		Phone.framesUntil(game, () -> game.state == 81, 200);
		assertEquals(0, game.menuId);
		assertFalse(game.gameInProgress);
		assertEquals(0, game.savedProgress);
	}

	@Test
	public void beatingTheBossPlaysTheOutroAndKeepsTheScore() throws Exception {
		enter(3, 1, 3, 0, 166, 0, 1000, 15);
		game.playerStats.healthMarks = game.playerStats.healthLeft = 40;
		// WHOLE_MAP is cleared first, so the later assert shows beating the boss sets it.
		game.settings[Game.WHOLE_MAP] = 0;
		walk(166, 300);
		Phone.frames(game, 20);
		assertTrue(Actor.bossActive);
		for (int i = 0; i < 1000 && game.state == 0; i++) {
			int dx = Actor.boss.posX - Actor.player.posX, dy = Actor.player.posY - Actor.boss.posY;
			// Lines up within 8 pixels on x, moves UP while more than 62 pixels below the boss,
			// and fires once close enough.
			hold(dx > 8 ? Phone.RIGHT : dx < -8 ? Phone.LEFT : dy > 62 ? Phone.UP : Phone.FIRE, 1);
		}
		assertEquals(0, Actor.boss.health);
		assertEquals(61, game.state);
		while (game.state == 61) Phone.press(game, Phone.FIRE);
		assertEquals(81, game.state);
		assertTrue(game.bestScore() >= 1000);
		assertEquals(1, game.settings[Game.WHOLE_MAP]);
		assertEquals(0, game.savedProgress);
	}

	@Test
	public void continueResumesTheGameSavedInTheStore() {
		enter(1, 0, 3, 2, 166, 1 << 2, 4000, 3);
		// progress is dropped and read back by readSettings, so the continue below can only come
		// from the stored save.
		game.progress = null;
		game.readSettings();
		game.gameInProgress = false;
		game.openMenu(0);
		choose(2);
		choose(16);
		Phone.framesUntil(game, () -> Actor.canAct(), 80);
		assertEquals(1, game.selectedCard);
		assertEquals(4000, game.playerStats.score);
		assertEquals(3, game.playerStats.forms);
		assertTrue(game.isFlagSet(2));
		assertTrue("walked in from the left", Actor.player.posX < 30);
	}
}
