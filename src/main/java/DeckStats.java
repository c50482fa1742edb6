// Game 1's player record: form, health, score, rooms visited, and where the player enters the next room
public final class DeckStats {

	public int frame;          // the player's form, its icon in the header
	public int forms = 1;      // a bit per form gained
	public int healthMarks = 5; // health marks
	public int healthLeft = 5;  // health marks left
	public int lives = 3;      // tries left: a death with none left ends the game
	public int score;
	public int facing = -1;    // the direction the player walks in by, -1 at the start point
	public int offset;         // the place along that edge
	public int cards;          // a bit per room visited

	public boolean hasCard(int room) {
		// One bit per room in an int.
		return (cards >> room & 1) != 0;
	}

	public int getTotal() {
		int n = 0;
		// The unsigned shift ends the loop even when bit 31 is set.
		for (int c = cards; c != 0; c >>>= 1) n += c & 1;
		return n;
	}

	public int getActorType() {
		return frame;
	}
}
