import java.io.IOException;

import javax.microedition.lcdui.Display;

// Game 1's flow: logos, title, loading, menus, and play through Actor and TileMap
public final class Game extends GameScreen {

	public static String version = "1.0";

	// settings bytes (SOUND_OFF 0 is AppCanvas's): language, the whole map shown, best score (4 bytes from BEST)
	public static final int LANGUAGE = 1, WHOLE_MAP = 5, BEST = 8;

	private boolean loaded;
	private int[] menuStack = new int[8];
	private int menuDepth;

	public Game(PngUtil midlet, Display display) {
		super(midlet, display);
		// Loading starts here: step runs loadStep for as long as state stays 92.
		state = 92;
	}

	public void step(int dt) {
		scrollStep = dt;
		tick++;
		try {
			if (state == 92) loadStep();
			else if (state < 80) playStep();
			update();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in a frame ends on state 93, the error screen.
			setState(93, true);
		}
	}

	// state 92: the next logo, or after the title the loading of the game's images and the main menu
	private void loadStep() throws IOException {
		if (!showResult) {
			if (!loaded) {
				loadResources();
				languageNames = loadStrings("/langs.bin");
				applySettings();
				loadTexts();
				loaded = true;
			}
			openLogo();
			if (state == 91) {
				showResult = true;
				// tick goes up once per step, so the test tick > 12 below waits nine steps counted
				// from 4.
				tick = 4;
			}
		} else if (tick > 12) {
			loadGameImages();
			showResult = false;
			// The language menu (9) comes first when there is more than one language and none has
			// been chosen yet (0).
			openMenu(languageNames.length > 1 && settings[LANGUAGE] == 0 ? 9 : 0);
		}
	}

	public void keyEvent(int key, int code) {
		if (state == 91) {
			decrementCountdown();
		} else if (state == 81) {
			handleMenuKey(key, code);
		} else if (state == 50 || state == 82) {
			handleKey(key, code);
		} else if (state < 90) {
			playKey(key);
		}
	}

	// keys of the menus (81), help (82) and awards (50)
	public void handleKey(int key, int code) {
		boolean select = key == KEY_FIRE || key == SOFT_KEY;
		if (key == SOFT_KEY + 4) {
			back();
		} else if (state == 82 && (key == KEY_UP || key == KEY_DOWN)) {
			setScrollPos(getScrollPos() + (key == KEY_UP ? -8 : 8));
		} else if (state == 50 && (key == KEY_LEFT || key == KEY_RIGHT)) {
			showAward(key == KEY_LEFT ? -1 : 1);
		} else if (state == 81 && (key == KEY_UP || key == KEY_DOWN)) {
			// With no row selected, the first up or down selects row 0; a move past either end is
			// ignored.
			int row = menuSelection < 0 ? 0 : menuSelection + (key == KEY_UP ? -1 : 1);
			if (row >= 0 && row < menuItemCount) menuSelection = row;
		} else if (state == 81 && select && menuSelection >= 0) {
			// Menus 8 and 9 list the languages, so the row is the language.
			if (menuId == 8 || menuId == 9) setLanguage(menuSelection);
			else menuAction(itemIds[menuSelection]);
		}
	}

	private void menuAction(int item) {
		// Items 9, 16 and 17 leave the menus for play, so the way back is dropped.
		if (item == 9 || item == 16 || item == 17) menuDepth = 0;
		switch (item) {
		case 0: // yes
			// Yes in menu 5 quits the MIDlet; any other question goes back to the main menu with a
			// game in progress.
			if (menuId == 5) {
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} else {
				gameInProgress = true;
				menuDepth = 0;
				openMenu(0);
			}
			break;
		case 1: // no
			back();
			break;
		case 2:
			// With a saved game, menu 6 asks first.
			if (savedProgress > 0) openSubmenu(6);
			else newGame();
			break;
		case 3:
			openSubmenu(menuId);
			enterState(50);
			break;
		case 4:
		case 6:
		case 15:
			openSubmenu(menuId);
			showHelp(item == 6 ? 0 : item == 15 ? 1 : 2);
			break;
		case 5:
			openSubmenu(2);
			break;
		case 7:
			openSubmenu(7);
			break;
		case 8:
			openSubmenu(5);
			break;
		case 9:
			resumeGame();
			break;
		case 10:
			enterState(3);
			break;
		case 11:
			openSubmenu(4);
			break;
		case 12:
			openSubmenu(3);
			break;
		case 13:
			openSubmenu(8);
			break;
		case 14:
			toggleSound(0);
			break;
		case 16:
			continueGame();
			break;
		case 17:
			newGame();
			break;
		}
	}

	// opens menu kind, to go back to the one shown now
	private void openSubmenu(int kind) {
		// At most 8 menus deep: menuStack holds 8 entries.
		menuStack[menuDepth++] = menuId;
		openMenu(kind);
	}

	// back to the menu that opened this screen
	private void back() {
		if (state == 50) closeAward();
		// At depth 0 there is nothing to go back to, and the menu stays.
		if (menuDepth > 0) openMenu(menuStack[--menuDepth]);
	}

	private void setLanguage(int language) {
		// Stored as row + 1, so 0 keeps meaning that no language was chosen.
		settings[LANGUAGE] = (byte) (language + 1);
		saveSettings();
		applySettings();
		loadTexts();
		menuDepth = 0;
		openMenu(0);
	}

	// the language of the settings
	private void applySettings() {
		String[] locales = loadStrings("/locales.bin");
		// The first language (1) has no prefix; language n uses locales[n - 1], so row 1 stored as
		// 2 reads locales[1].
		localePrefix = settings[LANGUAGE] > 1 ? locales[settings[LANGUAGE] - 1] : null;
	}

	public String getItemName(int i) {
		if (menuItemTexts != null) return menuItemTexts[i];
		// Item 14 (sound) shows text 33 or 34 by whether sound is on.
		return texts[itemIds[i] == 14 ? (soundOn ? 33 : 34) : itemIds[i]];
	}

	public int getSetting(int i) {
		return settings[i];
	}

	public int bestScore() {
		return getInt(settings, BEST);
	}

	// keeps score as the best one if it is, and saves the settings
	public void keepScore(int score) {
		// The settings are saved even when the score is not the best.
		if (score > bestScore()) putInt(settings, BEST, score);
		saveSettings();
	}

	public boolean isUnlocked(int i) {
		return bestScore() >= awardAmounts[i];
	}

	public boolean isHidden(int i) {
		return isFlagSet(i);
	}

	// ---- play ----

	// score of the pickups: form capsules 16-19, the drop of an enemy 20, gem 21, health 22
	private static final int[] itemScores = new int[] { 2000, 2000, 2000, 2000, 500, 5000, 100 };

	private byte[][] rooms;         // per room: width and height in tiles, the flag its switch sets
	private int room;
	private int flags;              // flags 1-31, kept with the game (TileMap keeps 32 and up for the room)
	private int[] groups;           // members left per group
	private int next = -1;          // the room to load once the screen has slid shut, -2 the game is over
	private byte[] entry;           // the progress as the player came into this room
	private int keys;               // game keys pressed since the last frame
	private int seen;               // dialogues shown

	// a new game from the intro
	public void newGame() {
		playerStats = new DeckStats();
		room = flags = seen = 0;
		gameInProgress = true;
		loadIntro();
	}

	// the saved game (progress) resumed
	public void continueGame() {
		playerStats = new DeckStats();
		restore(progress);
		seen = 0;
		gameInProgress = true;
		begin();
	}

	// back from the pause menu into the room
	public void resumeGame() {
		enterState(0);
	}

	// the world loaded once, then this room entered
	private void begin() {
		if (rooms == null) {
			viewport = new TileMap(this);
			Actor.bindHost(this);
			for (int i = 0; i < 3; i++) {
				openPack(GameData.dataFiles[i]);
				Actor.loadLevel(5 + i);
			}
			openPack("/world.bin");
			SpriteSheets.load(this, 0);
			byte[] b = readBytes();
			closePack();
			rooms = new byte[b[0]][];
			// world.bin: b[0] rooms, then for each room width, height, switch flag, a length n and
			// n card bytes; p moves on 4 + n.
			for (int r = 0, p = 1; r < rooms.length; r++, p += 4 + b[p + 3]) {
				rooms[r] = new byte[] { b[p], b[p + 1], b[p + 2] };
				// cards[r][0] is the room's sound, and [2] and [3] its place on the map, as
				// loadRoom and neighbour read them.
				System.arraycopy(b, p + 4, cards[r] = new byte[b[p + 3]], 0, b[p + 3]);
			}
		}
		loadRoom(room);
		enterState(0);
		startSlide(-1, -1);
	}

	// room r's map and actors, the player walking in as playerStats says
	private void loadRoom(int r) {
		room = r;
		viewport.setViewport(screenWidth, viewHeight);
		viewport.reset();
		Actor.initLevel(viewport, 0);
		groups = new int[64];
		openPack("/room" + r + ".bin");
		viewport.load(this, 0, rooms[r][0], rooms[r][1], 0);
		for (int d = 0; d < 4; d++) if (neighbour(d) >= 0) viewport.setHold(d, 0);
		viewport.refresh();
		viewport.placeSprite(playerStats);
		// Room r visited is bit r of an int.
		playerStats.cards |= 1 << r;
		selectedCard = r;
		soundIndex = cards[r][0];
		// Taken once the room is set up; restored on death and saved once the player has walked
		// in.
		entry = snapshot();
	}

	// the room next to this one on the map in direction d, -1 none
	private int neighbour(int d) {
		byte[] c = cards[room];
		for (int i = 0; i < rooms.length; i++) {
			// The map's y in cards runs opposite to Actor.dirDy, hence the minus.
			if (cards[i][2] == c[2] + Actor.dirDx[d] && cards[i][3] == c[3] - Actor.dirDy[d]) return i;
		}
		return -1;
	}

	// the progress: room, form, forms gained, where the player came in, flags, score, rooms visited
	private byte[] snapshot() {
		DeckStats p = playerStats;
		int[] v = new int[] { room, p.frame, p.forms, p.facing, p.offset, flags, p.score, p.cards };
		byte[] b = new byte[32];
		// Eight ints at offsets 0, 4 ... 28, 32 bytes; restore reads the same offsets.
		for (int i = 0; i < 8; i++) putInt(b, i << 2, v[i]);
		return b;
	}

	private void restore(byte[] b) {
		DeckStats p = playerStats;
		room = getInt(b, 0);
		p.frame = getInt(b, 4);
		p.forms = getInt(b, 8);
		p.facing = getInt(b, 12);
		p.offset = getInt(b, 16);
		flags = getInt(b, 20);
		p.score = getInt(b, 24);
		p.cards = getInt(b, 28);
		// Health is not kept in the progress: it is full again.
		p.healthLeft = p.healthMarks;
	}

	// one frame of play, in states 0-3, 60 and 61 (step hands on all states below 80)
	private void playStep() {
		// Keys tapped between frames count along with the keys held.
		int k = keys | keyStates;
		keys = 0;
		if (state >= 60) {
			if (dialogueDone) {
				clearIntroImage();
				if (state == 60) begin();
				else openMenu(0);
			}
		} else if (state == 2) {
			if (dialogueDone) enterState(0);
		} else if (state == 3) {
			scrollBy((k >> KEY_RIGHT & 1) - (k >> KEY_LEFT & 1), (k >> KEY_DOWN & 1) - (k >> KEY_UP & 1));
		} else if (state != 0) {
			// the awards (50) are the menus'
		} else if (next != -1) {
			if (!isSliding()) arrive();
		} else if (!isSliding()) {
			// Actor's directions: 0 up, 1 down, 2 right, 3 left
			int v = (k & 1 << KEY_UP) != 0 ? 0 : (k & 1 << KEY_DOWN) != 0 ? 1 : -1;
			int h = (k & 1 << KEY_LEFT) != 0 ? 3 : (k & 1 << KEY_RIGHT) != 0 ? 2 : -1;
			Actor.setCommand(0, v < 0 ? h : v);
			Actor.setCommand(1, v < 0 ? -1 : h);
			Actor.setCommand(2, k >> KEY_FIRE & 1);
			viewport.stepTurn();
			// the left soft key changes form once there is more than one
			if (softKeysReady && (playerStats.forms & playerStats.forms - 1) != 0) addSoftKey(3);
		}
	}

	// the screen has slid shut: the next room, or the game is over
	private void arrive() {
		int r = next;
		next = -1;
		if (r < 0) {
			endGame();
			openMenu(0);
		} else {
			loadRoom(r);
			startSlide(-1, playerStats.facing);
		}
	}

	private void endGame() {
		progress = null;
		gameInProgress = false;
		keepScore(playerStats.score);
	}

	// a key in states 0-3, 60 and 61
	private void playKey(int key) {
		if (key < SOFT_KEY) keys |= 1 << key;
		if (key == SOFT_KEY + 5 || key == SOFT_KEY + 4) openMenu(1);
		else if (key == SOFT_KEY + 6) skipDialogue();
		else if (key == SOFT_KEY + 3) changeForm();
		else if (key == KEY_FIRE && state != 0 && state != 3) finishTextLine();
	}

	// into the next form gained, if the player can change now
	private void changeForm() {
		int f = playerStats.frame;
		while ((playerStats.forms >> (f = f + 1 & 3) & 1) == 0);
		if (Actor.canAct() && Actor.changeForm(f)) {
			playerStats.frame = f;
			playSelectEffect();
		} else {
			playCancelEffect();
		}
	}

	private void addScore(int points) {
		// The best score is read before adding, so each award is announced only when this game
		// first passes an amount the best score had not reached.
		int best = bestScore();
		playerStats.score += points;
		coins += points;
		for (int i = 0; i < 4; i++) {
			if (best < awardAmounts[i] && playerStats.score >= awardAmounts[i]) {
				showText(24, i);
				keepScore(playerStats.score);
			}
		}
	}

	// Actor's host

	// true when the last health mark is gone
	public boolean damagePlayer(int damage) {
		// Health is held at 0, never below.
		if ((playerStats.healthLeft -= damage) > 0) return false;
		playerStats.healthLeft = 0;
		return true;
	}

	public void groupMemberDone(int group) {
		// The group's flag is set when its last member is done.
		if (--groups[group] == 0) viewport.setFlag(group);
	}

	// walked in: the game is saved as it was when the player came in
	public void onEntered() {
		progress = entry;
		saveSettings();
	}

	public void onDeathStarted() {
		playerStats.lives--;
	}

	// called each frame once the warp-out is over: the room again as it was entered, or the end of the game
	public void onDeathFinished() {
		// Runs each frame; next being set makes it act only once.
		if (next == -1) {
			restore(entry);
			// With no lives left, -2 makes arrive end the game.
			next = playerStats.lives > 0 ? room : -2;
			startSlide(1, -1);
		}
	}

	public void onBossDefeated() {
		settings[WHOLE_MAP] = 1;
		endGame();
		loadOutro();
	}

	public boolean isTriggered(int key) {
		return viewport.isFlagSet(key);
	}

	public void onObjectDestroyed(int tag, int group) {
		if (group > 0) groupMemberDone(group);
	}

	public void onSwitchPressed() {
		if (rooms[room][2] > 0) viewport.setFlag(rooms[room][2]);
	}

	public void collectItem(int subtype, int tag) {
		if (subtype < 20) {
			// Capsules 16-19 give form bits 0-3.
			playerStats.forms |= 1 << subtype - 16;
			showText(23, subtype - 16);
		} else if (subtype == 22) {
			playerStats.healthLeft = playerStats.healthMarks;
		}
		addScore(itemScores[subtype - 16]);
	}

	// the dialogue tag, once a game
	public boolean checkEvent(int tag) {
		// Tags 0-31, one bit each of seen.
		if ((seen >> tag & 1) != 0) return false;
		seen |= 1 << tag;
		startDialogue(tag);
		return true;
	}

	public boolean isCollected(int tag) {
		return viewport.isFlagSet(tag);
	}

	public void registerGroup(int group, int count) {
		groups[group] += count;
	}

	public void startBoss() {
		soundIndex = 2;
		playStateMusic();
	}

	// TileMap's game

	// the player walked out through edge dir, magnitude along it: slide into the room beside
	public void applyPush(int dir, int magnitude) {
		if (next == -1) {
			next = neighbour(dir);
			playerStats.facing = dir;
			playerStats.offset = magnitude;
			startSlide(1, dir);
		}
	}

	public boolean isFlagSet(int n) {
		// n is 0-31 here; TileMap keeps 32 and up.
		return (flags >> n & 1) != 0;
	}

	public void setFlag(int n) {
		flags |= 1 << n;
	}
}
