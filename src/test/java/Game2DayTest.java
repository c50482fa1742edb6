/*
 * Builds one chain of play on a single day started once with startDay: each test goes on from the
 * screen the previous one left. The fixed name order t1 to t6 is what keeps that chain, so
 * renaming a test can reorder it and break the tests after it. The chain runs banner, charge,
 * launch, flight, results with the save, shop, next day, then continue, the ending and the kept
 * best money.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Game 2's day, driven by keys: banner, charge, flight, results, shop, the next day; the ending, and continue
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game2DayTest extends Game2Test {

	@BeforeClass
	public static void open() throws Exception {
		startDay();
	}

	@Test
	public void t1DayOpensWithItsBannerIntoTheCharge() throws Exception {
		assertEquals("Day 1", field("currentText"));
		assertTrue("the curtain opens", (Integer) field("transitionPos") > 0);
		until(1);
		// When the banner's curtain has finished, transitionPos plus the active actor's y is 0.
		assertEquals(0, (Integer) field("transitionPos") + Actor2.active.y);
		assertEquals("pause", 5, game.getSoftKey(1));
		press(Phone.SOFT_RIGHT);
		assertEquals(1, game.menuId);
		// Item 11 of pause menu 1 leads to the main menu, and item 9 there resumes the charge in
		// screenState 1.
		choose(11);
		choose(9);
		assertEquals("resumed from the main menu", 1, game.screenState);
	}

	@Test
	public void t2ChargeStopsOnFireAndLaunches() throws Exception {
		// unitCounts[2] is set to 1 before the loop, which then stops two counters in turn.
		game.unitCounts[2] = 1;
		for (int counter = 0; counter < 2; counter++) {
			// Waits until the counter is moving and its value is above 30, so each stop adds a
			// known amount.
			Phone.framesUntil(game, () -> (Integer) field("counterRate") != 0 && (Integer) field("counterValue") > 30, 100);
			int vy = Actor2.active.vy;
			int value = (Integer) field("counterValue");
			press(Phone.FIRE);
			// Each stop adds rewardRates[counter] * 1200 * (value + 50) / 10000 to vy, with
			// integer division last. A rate of 1 and a value of 50 add 12.
			assertEquals(vy + GameConstants2.rewardRates[counter] * 1200 * (value + 50) / 10000, Actor2.active.vy);
		}
		until(2);
	}

	@Test
	public void t3FlightClimbsOnFuelUntilItEndsInTheResults() throws Exception {
		// DOWN switches to looking around in state 4, where UP raises scrollY; the right soft key
		// returns to flight in state 2.
		press(Phone.DOWN);
		assertEquals("looking around", 4, game.screenState);
		int top = game.menuLayout.scrollY;
		game.keyPressed(Phone.UP);
		Phone.frames(game, 3);
		assertTrue(game.menuLayout.scrollY > top);
		press(Phone.SOFT_RIGHT);
		assertEquals(2, game.screenState);
		game.keyPressed(Phone.UP);
		Phone.frames(game, 10);
		assertTrue("fuel burns", Actor2.fuel < Actor2.fuelMax);
		// While flying, the camera's scrollY stays 200 above the actor's pixelY.
		assertEquals("the camera follows", Actor2.active.pixelY + 200, game.menuLayout.scrollY);
		assertTrue(game.moneyAmount > 0);
		game.keyReleased(Phone.UP);
		until(10);
		assertTrue(Actor2.hudHidden);
	}

	@Test
	public void t4ResultsShowTheDayAndSaveIt() throws Exception {
		assertEquals("Results", title());
		assertEquals(2, game.dayNumber);
		assertEquals("the game is saved", 22, game.savedProgress);
		assertEquals(game.scoreValue, game.bestScore);
		// The new-best message appears 14 frames after the results open.
		Phone.frames(game, 14);
		assertEquals("New best score!", field("currentText"));
		press(Phone.FIRE);
		assertEquals(11, game.screenState);
	}

	@Test
	public void t5ShopBuysWhatMoneyAllowsThenFliesTheNextDay() throws Exception {
		game.moneyAmount = 1000;
		press(Phone.UP);
		Object description = field("currentText");
		Phone.frames(game, 60);
		assertEquals("the description stays until the cursor moves", description, field("currentText"));
		press(Phone.UP);
		// Three LEFT presses reach index 0; the first buy of that item takes 1000 down to 600.
		for (int i = 0; i < 3; i++) press(Phone.LEFT);
		assertEquals(0, game.selectedIndex);
		press(Phone.FIRE);
		assertEquals(1, game.unitCounts[0]);
		assertEquals(600, game.moneyAmount);
		press(Phone.FIRE);
		assertEquals("not enough money", 600, game.moneyAmount);
		press(Phone.SOFT_RIGHT);
		assertEquals(0, game.screenState);
		assertEquals("Day 2", field("currentText"));
	}

	@Test
	public void t6ContinueResumesTheSavedDayAndTheGoalEndsTheGame() throws Exception {
		Phone.framesUntil(game, () -> game.getSoftKey(1) == 5, 60);
		// Cleared here so the continue below has to bring the saved count of 1 back.
		game.unitCounts[0] = 0;
		press(Phone.SOFT_RIGHT);
		choose(12);
		assertEquals("Continue", game.getItemLabel(0));
		choose(17);
		assertEquals(0, game.screenState);
		assertEquals(2, game.dayNumber);
		assertEquals(1, game.unitCounts[0]);
		game.onCountingDone();
		Phone.frames(game, 14);
		// onCountingDone is called directly; a day below the best score shows no message.
		assertNull("a day below the record shows no message", field("currentText"));
		// Money at GOAL with a score above the best makes the next day end the game.
		game.moneyAmount = Difficulty.GOAL;
		game.scoreValue++;
		game.onCountingDone();
		Phone.frames(game, 14);
		press(Phone.FIRE);
		assertEquals("the ending boards", 1, game.storyIndex);
		Phone.framesUntil(game, () -> game.getSoftKey(1) == 6, 100);
		Phone.frames(game, 60);
		assertEquals("its first line waits for fire", "The season is over.", field("currentText"));
		press(Phone.SOFT_RIGHT);
		until(61);
		Phone.framesUntil(game, () -> game.softKeysReady, 40);
		press(Phone.FIRE);
		assertEquals(0, game.menuId);
		assertEquals("no saved game", 0, game.savedProgress);
		assertEquals("the best money is kept", Difficulty.GOAL, game.bestMoney);
	}
}
