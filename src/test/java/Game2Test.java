import java.lang.reflect.Field;

// Helpers of the game-2 tests: MainMidlet's Difficulty on the headless device, stepped by the test (one MIDlet a class)
public abstract class Game2Test {

	/**
	 * There is one MIDlet for each test class, started by that class.
	 */
	static Difficulty game;

	// a first start (nothing stored), stepped to its language question
	static void start() throws Exception {
		game = (Difficulty) Phone.startStepped("MainMidlet");
		until(50);
		game.soundOn = false;
	}

	// English, the logos and the title, into the main menu
	static void startToMenu() throws Exception {
		start();
		press(Phone.FIRE);
		until(91);
		press(Phone.FIRE);
		until(50);
	}

	// a new game from the main menu, its intro skipped, to the first day's charge
	static void startDay() throws Exception {
		startToMenu();
		choose(2);
		Phone.framesUntil(game, () -> game.getSoftKey(1) == 6, 100);
		press(Phone.SOFT_RIGHT);
		until(0);
	}

	static void until(final int state) {
		// At most 600 frames.
		Phone.framesUntil(game, () -> game.screenState == state, 600);
	}

	static void press(int key) {
		Phone.press(game, key);
	}

	// fire on the row of a menu item
	static void choose(int item) {
		int row = 0;
		while (game.itemIds[row] != item) row++;
		// Unlike game 1's choose, this sets the row directly instead of pressing keys.
		game.menuSelection = row;
		press(Phone.FIRE);
	}

	static String title() {
		return game.menuLabels[game.titleId];
	}

	// a field that GameScreen2 keeps to itself
	static Object field(String name) {
		try {
			Field f = GameScreen2.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(game);
		} catch (Exception e) {
			// This is thrown unchecked so lambdas given to framesUntil can call field.
			throw new AssertionError(e);
		}
	}
}
