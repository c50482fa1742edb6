import java.io.IOException;

import javax.microedition.lcdui.Display;

// Game 1's flow: logos, title, loading, menus, and play through Actor and TileMap
public final class Game extends GameScreen {

	public static String version = "1.0";

	// settings bytes: sound off, language, the whole map shown, best score (4 bytes from BEST)
	public static final int SOUND_OFF = 0, LANGUAGE = 1, WHOLE_MAP = 5, BEST = 8;

	private boolean loaded;
	private int[] menuStack = new int[8];
	private int menuDepth;

	public Game(PngUtil midlet, Display display) {
		super(midlet, display);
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
			setState(93, true);
		}
	}

	// state 92: the next logo, or after the title the loading of the game's images and the main menu
	private void loadStep() throws IOException {
		if (!showResult) {
			if (!loaded) {
				loadResources();
				optionLabels = loadStrings("/langs.bin");
				applySettings();
				loadTexts();
				loaded = true;
			}
			openLogo2();
			if (state == 91) {
				showResult = true;
				tick = 4;
			}
		} else if (tick > 12) {
			loadGameImages();
			showResult = false;
			openMenu2(optionLabels.length > 1 && settings[LANGUAGE] == 0 ? 9 : 0);
		}
	}

	public void keyEvent(int key, int code) {
		if (state == 91) {
			decrementCountdown();
		} else if (state == 81) {
			showHelpLegacy(key, code);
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
			int row = menuSelection < 0 ? 0 : menuSelection + (key == KEY_UP ? -1 : 1);
			if (row >= 0 && row < menuItemCount) menuSelection = row;
		} else if (state == 81 && select && menuSelection >= 0) {
			if (menuId == 8 || menuId == 9) setLanguage(menuSelection);
			else menuAction(itemIds[menuSelection]);
		}
	}

	private void menuAction(int item) {
		if (item == 9 || item == 16 || item == 17) menuDepth = 0;
		switch (item) {
		case 0: // yes
			if (menuId == 5) {
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} else {
				flagX = true;
				menuDepth = 0;
				openMenu2(0);
			}
			break;
		case 1: // no
			back();
			break;
		case 2:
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
			soundOn = !soundOn;
			settings[SOUND_OFF] = (byte) (soundOn ? 0 : 1);
			saveSettings();
			playMusic(0, 0);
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
		menuStack[menuDepth++] = menuId;
		openMenu2(kind);
	}

	// back to the menu that opened this screen
	private void back() {
		if (state == 50) closeAward();
		if (menuDepth > 0) openMenu2(menuStack[--menuDepth]);
	}

	private void setLanguage(int language) {
		settings[LANGUAGE] = (byte) (language + 1);
		saveSettings();
		applySettings();
		loadTexts();
		menuDepth = 0;
		openMenu2(0);
	}

	// the sound and the language of the settings
	private void applySettings() {
		soundOn = settings[SOUND_OFF] == 0;
		String[] locales = loadStrings("/locales.bin");
		localePrefix = settings[LANGUAGE] > 1 ? locales[settings[LANGUAGE] - 1] : null;
	}

	public String getItemName(int i) {
		if (menuItemTexts != null) return menuItemTexts[i];
		return texts[itemIds[i] == 14 ? (soundOn ? 33 : 34) : itemIds[i]];
	}

	public int getSetting(int i) {
		return settings[i];
	}

	public int bestScore() {
		return (settings[BEST] & 255) << 24 | (settings[BEST + 1] & 255) << 16 | (settings[BEST + 2] & 255) << 8 | settings[BEST + 3] & 255;
	}

	// keeps score as the best one if it is, and saves the settings
	public void keepScore(int score) {
		if (score > bestScore()) for (int i = 0; i < 4; i++) settings[BEST + i] = (byte) (score >> (24 - 8 * i));
		saveSettings();
	}

	public boolean isUnlocked(int i) {
		return bestScore() >= awardAmounts[i];
	}

	public boolean isHidden(int i) {
		return false;
	}

	// ---- play ----

	// a new game from the intro
	public void newGame() {
	}

	// the saved game (progress) resumed
	public void continueGame() {
	}

	// back from the pause menu into the room
	public void resumeGame() {
	}

	// one frame of play, in states 0-3, 60 and 61
	private void playStep() {
	}

	// a key in states 0-3, 60 and 61
	private void playKey(int key) {
	}

	// Actor's host

	public boolean damagePlayer(int damage) {
		return false;
	}

	public void groupMemberDone(int group) {
	}

	public void onEntered() {
	}

	public void onDeathStarted() {
	}

	public void onDeathFinished() {
	}

	public void onBossDefeated() {
	}

	public boolean isTriggered(int key) {
		return false;
	}

	public void onObjectDestroyed(int tag, int group) {
	}

	public void onSwitchPressed() {
	}

	public void collectItem(int subtype, int tag) {
	}

	public boolean checkEvent(int tag) {
		return false;
	}

	public boolean isCollected(int tag) {
		return false;
	}

	public void registerGroup(int group, int count) {
	}

	public void startBoss() {
	}

	// TileMap's game

	public void applyPush(int dir, int magnitude) {
	}

	public boolean isFlagSet(int n) {
		return false;
	}

	public void setFlag(int n) {
	}
}
