/*
 * Checks game 2's flight rules on one day started with startDay, with unit counts, actors and
 * background reset before each test. It moves the hero through every zone to see which actors
 * spawn where, places actors right on the hero to check what meeting each type does, and checks
 * pay per metre and buying levels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules of game 2's flight: spawning by zone, meeting actors, money per metre, buying
public class Game2RulesTest extends Game2Test implements GameConstants2 {

	private static Actor2 hero;

	@BeforeClass
	public static void open() throws Exception {
		startDay();
	}

	@Before
	public void newFlight() {
		// Runs before every test: no bought units, a fresh actor pool and background, and the new
		// active actor as hero.
		java.util.Arrays.fill(game.unitCounts, 0);
		Actor2.reset();
		ParallaxBackground.reset(game.menuLayout, 1);
		hero = Actor2.active;
	}

	private static int zoneOf(int y) {
		int z = 0;
		while (z < 4 && y >= zoneStarts[z + 1]) z++;
		return z;
	}

	@Test
	public void eachZoneSpawnsItsOwnGroupsAndGuardians() {
		int groups = 0, guardians = 0;
		// Steps the hero up 40 pixels at a time, updating the camera and background so spawning
		// runs at each height.
		for (int y = 0; y < zoneStarts[5]; y += 40) {
			hero.setPosition(hero.worldX, y);
			game.menuLayout.follow(hero, 0);
			ParallaxBackground.update(hero);
			for (int i = 0; i < Actor2.pool.length; i++) {
				Actor2 a = Actor2.pool[i];
				int zone = zoneOf(a.y);
				if (a.type == 5) {
					assertEquals(specialVariants[zone], a.variant);
					guardians++;
				} else if (a.type >= 0 && a.type != 3 && a.type != 6 && a.type != 8) {
					int[] own = zoneGroups[zone];
					assertTrue("type " + a.type + " in zone " + zone, own[0] == a.type || own[own.length - 1] == a.type);
					groups++;
				}
				// Set to -1, which the checks above skip, so each actor is counted only once.
				a.type = -1;
			}
		}
		// Exactly four guardians are expected, each of its zone's variant.
		assertEquals("one below the top of each zone but the last", 4, guardians);
		assertTrue("groups spawn all the way up", groups >= 4);
	}

	// an actor of the type right on the hero, and a frame of the flight
	private static Actor2 meet(int type, int variant) {
		// The actor is placed at x 0 on the hero's y, and one update runs so the meeting happens.
		Actor2 a = Actor2.obtainKind(type);
		a.variant = variant;
		a.setPosition(0, hero.y);
		Actor2.update(0);
		return a;
	}

	@Test
	public void meetingActorsDoesWhatTheirTypeSays() {
		int money = game.moneyAmount;
		Actor2 coins = meet(0, 0);
		assertEquals("the middle coin", money + typeAmounts[0], game.moneyAmount);
		assertEquals(5, coins.members);
		hero.vy = 50;
		meet(6, 0);
		// A bird takes 1 plus typeAmounts[6] off vy: 50 - 1 - typeAmounts[6].
		assertEquals("a bird slows", 50 - 1 - typeAmounts[6], hero.vy);
		int ships = game.shipCount;
		hero.vy = guardSpeeds[2] + 1;
		meet(5, 2);
		// At guardSpeeds[2] + 1 the hero passes the guardian and vy drops to half of
		// guardSpeeds[2]; one below that loses a ship and all fuel.
		assertEquals("fast enough: through", guardSpeeds[2] / 2, hero.vy);
		assertFalse(Actor2.crashed);
		hero.vy = guardSpeeds[2] - 1;
		meet(5, 2);
		assertTrue("too slow: the ship is lost", Actor2.crashed);
		assertEquals(ships - 1, game.shipCount);
		assertEquals(0, Actor2.fuel);
	}

	@Test
	public void eachNewMetrePaysBySponsorLevel() {
		game.unitCounts[8] = 2;
		int money = game.moneyAmount;
		hero.vy = 81;
		Actor2.update(0);
		assertEquals(80, hero.y);
		// With vy 81 the hero reaches y 80, and with sponsor level 2 (unitCounts[8]) the new
		// height pays 10 * 12 = 120.
		assertEquals(money + 10 * 12, game.moneyAmount);
		hero.vy = -10;
		Actor2.update(0);
		assertEquals("no pay going down", money + 120, game.moneyAmount);
	}

	@Test
	public void buyingTakesTheLevelsCostUpToFive() {
		game.moneyAmount = 100000;
		game.unitCounts[3] = 4;
		assertTrue(game.buy(3));
		// Going from level 4 to 5 costs upgradeCosts[3][4]; a sixth level is refused.
		assertEquals(100000 - upgradeCosts[3][4], game.moneyAmount);
		assertFalse("five is the top", game.buy(3));
		int ships = game.shipCount;
		assertTrue(game.buy(9));
		assertEquals("an extra ship", ships + 1, game.shipCount);
		// One below the first level's cost is refused, and the count stays 0.
		game.moneyAmount = upgradeCosts[0][0] - 1;
		assertFalse(game.buy(0));
		assertEquals(0, game.unitCounts[0]);
	}
}
