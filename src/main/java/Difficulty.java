import javax.microedition.lcdui.Display;

// Game 2's flow: logos, title, loading, menus, help, options, the story, and the days of charge, flight, results and shop
public final class Difficulty extends GameScreen2 {

	public static int mode = 1;              // the difficulty (menu 7): the flyers' density, and the title of modes 3 and 5

	public static final int GOAL = 400000;   // money that ends the game
	public static final int DAYS = 40;       // the season: the game ends after it, or without ships
	// settings: 0 sound off, 1 language, 2 language chosen, 3 mode + 1, 4-7 best score, 8-11 best money
	private static final int BEST = 4;

	private int phase;                       // the start: 0 fonts and texts, 1-3 logos and title, 4 loading the game
	private int[] parents = new int[10];     // the menu that each menu goes back to
	private int helpRow;
	private int pausedState = -1;            // the play state that the pause menu left, -1 none
	private boolean replay;                  // the intro plays from the options: back to them after it
	private int ending;                      // frames since the flight ended
	private int zone;                        // the hero's sky zone

	public Difficulty(MainMidlet midlet, Display display) {
		super(midlet, display);
		menuLayout = new MenuLayout();
		Actor2.host = this;
		OverlayRenderer.attach(this);
		soundEnabled = true;
		screenState = 92;
	}

	public void step(int dt) {
		try {
			tick(dt);
			switch (screenState) {
			case 92:
				load();
				break;
			case 2:
				fly();
				break;
			case 3:
			case 4:
				look();
				break;
			case 60:
				if (!storyFinished) break;
				// Story 1 is the one started when the game ends, and it leads to state 61. After
				// the intro, a replay goes back to the options; otherwise the day starts.
				if (storyIndex == 1) setStateAndLayout(61);
				else if (replay) menu(2, 0);
				else startDay();
				replay = false;
				break;
			}
		} catch (Exception e) {
			// Any failure of a frame shows the error screen rather than ending the thread.
			fail(e);
		}
	}

	// a resource failed: the error screen, and the frame loop stops
	private void fail(Exception e) {
		e.printStackTrace();
		changeState(93, false);
		AppCanvas.halted = true;
	}

	// state 92: fonts, texts and settings (the first start asks for the language), the logos and the title, then
	// with "loading..." shown the game's images and the main menu
	private void load() throws java.io.IOException {
		if (phase == 0) {
			loadFonts();
			menuLayout.width = screenFullWidth;
			menuLayout.height = screenFullHeight;
			languageNames = loadStrings("/langs.bin");
			localePrefixes = loadStrings("/locales.bin");
			readOptions();
			phase = 1;
			// The language choice stops loading here. Choosing returns to state 92, which goes on
			// from phase 1.
			if (languageNames.length > 1 && !languageSelected) menu(8, 0);
		} else if (phase < 4) {
			loadStateImage(phase++ - 1);
		} else if (timerValue < 4) {
			// After the title the loading screen shows for six frames (timerValue 4 to 10) before
			// the heavy load.
			timerValue = 4;
		} else if (++timerValue > 9) {
			loadImages();
			openPack("/flight.bin");
			// The pack is read in order, so these sprites, then the background's, then the
			// overlay's, must follow the file's order.
			int[] types = new int[] { Actor2.HERO, 3, 5, 6, 8 };
			for (int i = 0; i < types.length; i++) Actor2.loadSprites(types[i]);
			ParallaxBackground.loadSprites(this);
			OverlayRenderer.loadImage(this);
			closePack();
			ParallaxBackground.loadZones(this);
			mainMenu();
		}
	}

	// the choices and records kept in the record store, and the saved game
	void readOptions() {
		readSettings();
		languageSelected = settings[2] != 0;
		// Mode is stored as mode + 1, so a 0 byte means never chosen and gives mode 1.
		mode = settings[3] == 0 ? 1 : settings[3] - 1;
		bestScore = getInt(settings, BEST);
		bestMoney = getInt(settings, BEST + 4);
		setLanguage(languageSelected ? settings[1] : 0);
	}

	// the texts of a language (0 the default files)
	private void setLanguage(int i) {
		localePrefix = i > 0 ? localePrefixes[i] : null;
		loadTexts();
		settings[1] = (byte) i;
	}

	public void keyEvent(int key, int code) {
		try {
			refreshState(key, code);
		} catch (Exception e) {
			fail(e);
		}
	}

	// a key in each state
	public void onMenuAction(int state, int key, int code) {
		boolean ok = key == KEY_FIRE || key == SOFT_KEY;
		switch (state) {
		case 91:
			countdownTick();
			break;
		case 50:
			if (key == KEY_UP || key == KEY_DOWN) {
				// Adding count - 1 steps up with wrap. With no row selected (-1), down gives row 0
				// and up gives count - 2.
				menuSelection = (menuSelection + (key == KEY_UP ? menuItemCount - 1 : 1)) % menuItemCount;
			} else if (key == SOFT_KEY + 4) {
				menu(parents[menuId], 0);
			} else if (ok && menuSelection >= 0) {
				select(itemIds[menuSelection]);
			}
			break;
		case 51:
			if (key == KEY_UP || key == KEY_DOWN) setScrollPos(getScrollPos() + (key == KEY_UP ? -1 : 1) * (visibleTextHeight >> 3));
			else if (key == KEY_FIRE || key == SOFT_KEY + 4) menu(menuId, helpRow);
			break;
		case 60:
			if (key == KEY_FIRE) advanceText();
			else if (key == SOFT_KEY + 6) finishStoryLoop();
			break;
		case 61:
			if (softKeysReady && (key == KEY_FIRE || key == SOFT_KEY + 2)) mainMenu();
			break;
		case 0:
		case 1:
		case 2:
			if (key == SOFT_KEY + 5) {
				pausedState = state;
				menu(1, 0);
			} else if (state == 1 && key == KEY_FIRE) {
				applyCounterReward();
			} else if (state == 1 && key == KEY_UP || state == 2 && key == KEY_DOWN && ending == 0) {
				selectedIndex = 0;
				setStateAndLayout(state + 2);
			}
			break;
		case 3:
		case 4:
			if (key == SOFT_KEY + 4) {
				menuLayout.follow(Actor2.active, 0);
				changeState(state - 2, true);
			}
			break;
		case 10:
			if (key != KEY_FIRE && key != SOFT_KEY + 2) break;
			// The game ends on reaching the goal, with no ships left, or past day 40. The saved
			// game is cleared.
			if (moneyAmount >= GOAL || shipCount <= 0 || dayNumber > DAYS) {
				progress = null;
				saveSettings();
				startStoryLoop(1);
			} else {
				setStateAndLayout(11);
			}
			break;
		case 11:
			// KEY_UP to KEY_RIGHT are 0-3, so only arrows move the shop cursor.
			if (key <= KEY_RIGHT) moveSelection(key == KEY_LEFT ? -1 : key == KEY_RIGHT ? 1 : 0, key == KEY_UP ? -1 : key == KEY_DOWN ? 1 : 0);
			else if (key == SOFT_KEY + 4 || ok && selectedIndex == 11) startDay();
			else if (ok) buy(selectedIndex);
			break;
		}
	}

	// what a menu item does
	private void select(int item) {
		int kind = menuId;
		if (kind >= 8) {
			// The language rows follow languageNames, so the row is the language index.
			setLanguage(menuSelection);
			languageSelected = true;
			settings[2] = 1;
			saveSettings();
			if (kind == 8) changeState(92, false);
			else menu(parents[9], 0);
			return;
		}
		switch (item) {
		case 0:
			if (kind == 5) {
				newGame();
				break;
			}
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
			break;
		case 1:
			menu(parents[kind], 0);
			break;
		case 2:
			if (savedProgress > 0) open(6, 0);
			else newGame();
			break;
		case 3:
		case 6:
		case 16:
			helpRow = menuSelection;
			showHelpPage(item == 6 ? 0 : item == 16 ? 1 : 2);
			break;
		case 5:
		case 12:
		case 13:
		case 19:
		case 20:
			open(item == 5 ? 2 : item == 12 ? 3 : 9, 0);
			break;
		case 7:
			open(7, mode);
			break;
		case 8:
			open(4, 1);
			break;
		case 9:
			changeState(pausedState, true);
			startTransition(-1, 0, screenHeight);
			pausedState = -1;
			hasExtraUnit = false;
			playMusic(1, 0);
			break;
		case 10:
		case 14:
			toggleSound(pausedState >= 0 ? 1 : 0);
			break;
		case 11:
			mainMenu();
			break;
		case 15:
			replay = true;
			startStoryLoop(0);
			break;
		case 17:
			byte[] p = progress;
			// Layout as written by save: 0 day, 1 ships, 2-5 money, 6-9 score, 10-21 upgrade
			// levels.
			dayNumber = p[0];
			shipCount = p[1];
			moneyAmount = getInt(p, 2);
			scoreValue = getInt(p, 6);
			for (int i = 0; i < 12; i++) unitCounts[i] = p[10 + i];
			startDay();
			break;
		case 18:
			if (savedProgress > 0 || pausedState >= 0) open(5, 1);
			else newGame();
			break;
		default:
			// Items from 21 on are the modes: item 22 sets mode 1.
			mode = item - 21;
			settings[3] = (byte) (mode + 1);
			saveSettings();
		}
	}

	// a menu opened from the one shown: back returns there
	private void open(int kind, int row) {
		parents[kind] = menuId;
		menu(kind, row);
	}

	private void menu(int kind, int row) {
		buildMenu(kind);
		menuSelection = row;
	}

	// the main menu; a paused day can be resumed from it
	private void mainMenu() {
		hasExtraUnit = pausedState >= 0;
		menu(0, 0);
		playMusic(0, 0);
	}

	public String getItemLabel(int index) {
		if (menuItemTexts != null) return menuItemTexts[index];
		int id = itemIds[index];
		String label = menuLabels[id];
		if (id == 10 || id == 14) label = AppCanvas.replaceToken(label, "%s%", menuLabels[soundOn ? 36 : 37]);
		// "* " marks the mode in use.
		return id - 21 == mode ? "* " + label : label;
	}

	// a new game: the intro boards, then the first day
	private void newGame() {
		dayNumber = 1;
		shipCount = 3;
		moneyAmount = scoreValue = 0;
		for (int i = 0; i < 12; i++) unitCounts[i] = 0;
		pausedState = -1;
		startStoryLoop(0);
	}

	// a day: saved, the hero on the launch site, the banner with the sponsor's goal on every fifth day, the curtain opening
	private void startDay() {
		pausedState = -1;
		hasExtraUnit = false;
		// Every fifth day the target is money + 2000 per day: day 10 with 5000 gives 25000.
		// Beating it pays a tenth of it.
		altitudeLimit = dayNumber % 5 == 0 ? moneyAmount + 2000 * dayNumber : 0;
		save();
		Actor2.reset();
		ParallaxBackground.reset(menuLayout, mode);
		menuLayout.follow(Actor2.active, 0);
		zone = ending = 0;
		introTextX = halfWidth;
		drawHeaderStats();
		setStateAndLayout(0);
		playMusic(1, 0);
	}

	// state 2: a frame of the flight; when it is over the HUD hides and the curtain closes (then onCountingDone)
	private void fly() {
		Actor2.update(ending > 0 ? 0 : keyStates);
		ParallaxBackground.update(Actor2.active);
		menuLayout.follow(Actor2.active, 0);
		int z = zone;
		while (z < 4 && Actor2.active.y >= zoneStarts[z + 1]) z++;
		if (z > zone) showMessage(20 + (zone = z));
		drawHeaderStats();
		if (ending > 0) {
			// The curtain starts closing 15 frames after the flight ends.
			if (++ending == 16) startTransition(1, 0, screenHeight);
		} else if (Actor2.isOver()) {
			ending = 1;
			Actor2.hudHidden = true;
		}
	}

	// states 3 and 4: the camera looks up from the hero, by itself in 3, with up and down in both
	private void look() {
		// The camera moves 16 pixels per frame, up to three screens above the hero.
		selectedIndex += (keyStates & 1 << KEY_DOWN) != 0 ? -16 : (keyStates & 1 << KEY_UP) != 0 || screenState == 3 ? 16 : 0;
		selectedIndex = Math.max(0, Math.min(selectedIndex, 3 * screenHeight));
		menuLayout.follow(Actor2.active, selectedIndex);
	}

	// the day's results: the rewards it earned, the records, the game saved
	public void onCountingDone() {
		dayNumber++;
		hasRewardA = scoreValue > bestScore;
		hasRewardB = altitudeLimit > 0 && moneyAmount > altitudeLimit;
		if (hasRewardB) moneyAmount += altitudeLimit / 10;
		bestScore = Math.max(bestScore, scoreValue);
		bestMoney = Math.max(bestMoney, moneyAmount);
		save();
		showMessageList();
		playMusic(0, 0);
	}

	// the shop: the next level of an upgrade if money allows (9 is a ship); the message says what happened
	boolean buy(int i) {
		int level = unitCounts[i];
		// Level 5 is the top; at it the buy does nothing and shows no message.
		boolean ok = level < 5 && moneyAmount >= upgradeCosts[i][level];
		if (ok) {
			moneyAmount -= upgradeCosts[i][level];
			unitCounts[i]++;
			if (i == 9) shipCount++;
		}
		if (level < 5) showMessage(ok ? 30 : 29);
		return ok;
	}

	// the game as it stands (day, ships, money, score, upgrades) and the records
	private void save() {
		byte[] p = new byte[22];
		// Day and ships fit one signed byte each, so values up to 127.
		p[0] = (byte) dayNumber;
		p[1] = (byte) shipCount;
		putInt(p, 2, moneyAmount);
		putInt(p, 6, scoreValue);
		for (int i = 0; i < 12; i++) p[10 + i] = (byte) unitCounts[i];
		progress = p;
		putInt(settings, BEST, bestScore);
		putInt(settings, BEST + 4, bestMoney);
		saveSettings();
	}
}
