/*
 * Checks rules of TileMap, Actor and the game flags in rooms entered through Game1PlayTest.enter,
 * on a Game started with Game1PlayTest.startGame. Each test loads a packed save so it starts in a
 * known room, then probes canMove, flags and deferred tile writes directly or walks the player
 * with Game1PlayTest.walk and hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of Actor and TileMap that game 1's play rests on, in the rooms as Game loads them
public class Game1PlayRulesTest {

	static Game game;

	@BeforeClass
	public static void start() throws Exception {
		game = Game1PlayTest.startGame();
	}

	@Test
	public void wallsStopThePlayerAndEdgesOpenOnlyIntoARoomBeside() {
		Game1PlayTest.enter(1, 0, 1, 2, 166, 0, 0, 3); // room 1: room 0 on its left, room 2 above
		TileMap map = game.viewport;
		// Direction codes as these cases use them: 0 up, 1 down, 2 right, 3 left. The fourth
		// argument is true for the player.
		assertFalse("into a wall block", map.canMove(40, 120, 3, true, false));
		assertTrue(map.canMove(100, 120, 3, true, false));
		assertTrue("out on the left", map.canMove(-1, 166, 3, true, false));
		assertTrue("out at the top", map.canMove(166, 10, 0, true, false));
		assertFalse("no room on the right", map.canMove(336, 166, 2, true, false));
		assertFalse("nor below", map.canMove(166, 432, 1, true, false));
		assertFalse("only the player may leave", map.canMove(-1, 166, 3, false, false));
		Game1PlayTest.hold(Phone.RIGHT, 80);
		// Holding RIGHT for 80 frames stops the player at posX 275, which is 288 - 12 - 1.
		assertEquals("stopped at the wall at 288", 288 - 12 - 1, Actor.player.posX);
	}

	@Test
	public void flagsUpTo31AreTheGamesAndTheRestTheRooms() {
		Game1PlayTest.enter(0, 0, 1, -1, 0, 0, 0, 1);
		game.viewport.setFlag(3);
		game.viewport.setFlag(40);
		assertTrue(game.isFlagSet(3));
		assertTrue(game.viewport.isFlagSet(40));
		assertFalse(game.isFlagSet(8));
		// enter packs value 5, the flags, into bytes 20 to 23 high byte first, so byte 23 is its
		// low byte and 8 there is 1 << 3, flag 3.
		game.progress[23] = 8; // flag 3 kept with the game
		game.continueGame();
		assertTrue(game.viewport.isFlagSet(3));
		// continueGame rebuilds the room, keeping only the flags held in progress; flag 40 is
		// above 31 and is lost.
		assertFalse("the room's own are gone", game.viewport.isFlagSet(40));
	}

	@Test
	public void aDeferredWriteChangesItsTileAtTheTurnAfterItsFlag() {
		Game1PlayTest.enter(0, 0, 1, -1, 0, 0, 0, 1);
		TileMap map = game.viewport;
		// Tiles are 48 pixels, so +24 is the centre of column 6, row 3, the point (312, 168).
		int x = 6 * 48 + 24, y = 3 * 48 + 24; // the door
		assertEquals(2, map.getTile(x, y));
		assertFalse(map.canMove(x, y, 2, true, false));
		map.setFlag(1);
		// Setting the flag does not change the tile at once; it changes only after one frame.
		assertEquals(2, map.getTile(x, y));
		Phone.frames(game, 1);
		assertEquals(0, map.getTile(x, y));
		assertTrue(map.canMove(x, y, 2, true, false));
	}

	@Test
	public void theLastMarkLostWarpsThePlayerOutThenTheRoomRestarts() {
		Game1PlayTest.enter(1, 0, 1, 2, 166, 0, 0, 3);
		// With two health left, two hits from the moving block leave none.
		game.playerStats.healthLeft = 2;
		Game1PlayTest.walk(166, 134); // in the way of the moving block
		Phone.framesUntil(game, () -> game.playerStats.healthLeft == 1, 250);
		Phone.frames(game, 6); // knocked back
		Game1PlayTest.walk(166, 134);
		Phone.framesUntil(game, () -> game.playerStats.healthLeft == 0, 250);
		assertFalse(Actor.canAct());
		Phone.framesUntil(game, () -> game.playerStats.lives == 2, 20); // onDeathStarted after the warp-out
		Phone.frames(game, 20);
		// Right after the warp-out the room is not yet sliding; it starts within the next 10
		// frames.
		assertFalse(game.isSliding());
		Phone.framesUntil(game, () -> game.isSliding(), 10); // onDeathFinished
		Phone.framesUntil(game, () -> Actor.canAct(), 100);
		assertEquals(5, game.playerStats.healthLeft);
	}

	@Test
	public void anExplosionInAFullPoolLeavesOutItsRingsAndPlayGoesOn() {
		Game1PlayTest.enter(1, 0, 1, 2, 166, 0, 0, 3);
		game.playerStats.healthMarks = game.playerStats.healthLeft = 40;
		Game1PlayTest.walk(70, 166);
		while (Actor.spawnActor(11) != null); // all 80 actors of the pool taken
		Game1PlayTest.walk(70, 345); // by the mine
		Phone.frames(game, 40);
		assertTrue("hit by the blast", game.playerStats.healthLeft < 40);
		// State 0 after the blast shows play went on even though no actor was left for the
		// explosion's rings.
		assertEquals(0, game.state);
	}
}
