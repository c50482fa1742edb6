/*
 * Runs the game's screens as one integer state machine on top of the shared canvas. update moves
 * per-tick animation, timers and text forward, and paintScreen draws whatever the current state
 * shows. setState and enterState switch states, clear the soft keys, recompute layout and pick
 * music; the soft keys come back on the next update tick. Subclasses supply item names, settings,
 * unlock and hidden checks and key handling. The fonts, images, dialogue script and strings must
 * be loaded by loadResources, loadGameImages and loadTexts before layout or painting reads them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends AppCanvas {
	private static String unusedTitle = null;
	public String localePrefix;
	public static final int[] pairOrder = new int[]{1, 0};
	private static int[] alienNameIndex = new int[]{6, 7, 8, 9};
	private static int[] awardNameIndex = new int[]{14, 15, 16, 17};
	private static int[] awardTextIndex = new int[]{18, 19, 20, 21};

	// menu item ids per menu kind
	private static int[][] menuItemIds = new int[][]{
		new int[]{2, 3, 4, 5, 6, 7, 8},
		new int[]{9, 10, 12, 11},
		new int[]{12, 13, 14, 15},
		new int[]{17, 19},
		new int[]{0, 1},
		new int[]{0, 1},
		new int[]{16, 17},
		new int[]{26, 27, 28, 29, 30, 31, 32},
		new int[]{0, 1},
		new int[]{0, 1}
	};
	/**
	 * Indexed by menuId. Gives the texts index that state 81 shows as the menu title through
	 * selectedIndex.
	 */
	private static final int[] menuCursorIndex = new int[]{11, 21, 5, 12, 22, 23, 20, 7, 13, 13};
	/**
	 * Indexed by menuId. Gives the texts index of a wrapped hint drawn under the list, or -1 for
	 * none, in which case state 81 draws endImage instead.
	 */
	private static int[] menuBlockIndex = new int[]{-1, -1, -1, -1, 24, 25, -1, -1, -1, -1};
	/**
	 * Copied into isSubmenu by openMenu; a true entry adds soft key 4 in state 81.
	 */
	private static boolean[] menuHasSubmenu = new boolean[]{false, false, true, true, false, false, false, true, false, false};
	/**
	 * When true and suppressAuto is false, openMenu skips refreshMenu and playStateMusic starts
	 * track 0.
	 */
	private static boolean[] menuAutoOpen = new boolean[]{true, false, true, true, false, false, false, false, false, false};
	/**
	 * Indexed by helpPage. Gives the texts index used as the title of help state 82.
	 */
	private static final int[] menuSlotIndex = new int[]{6, 15, 4};
	/**
	 * Indexed by a card's kind byte card[0], so that byte must be 0 to 2; cardStrokeColors is the
	 * matching color for the picture cells.
	 */
	private static final int[] cardFillColors = new int[]{-13219261, -10409432, -13356718};
	private static final int[] cardStrokeColors = new int[]{-12231082, -7718088, -12304277};
	/**
	 * Substituted for %n% in the locked-award text, one amount per award index 0 to 3.
	 */
	public static final int[] awardAmounts = new int[]{12500, 37500, 50000, 70000};
	/**
	 * dirDx and dirDy form a step vector per axis: 0 is up (dy -1), 1 is down, 2 is right and 3 is
	 * left. startSlide and the slide painter read them.
	 */
	private static int[] dirDx = new int[]{0, 0, 1, -1};
	private static int[] dirDy = new int[]{-1, 1, 0, 0};
	public static final int[] stageColumns = new int[]{1, 3, 1, 2, 1, 3};
	public static final int[] stageRows = new int[]{1, 2, 3, 5, 5, 7};
	public static final int[] stageFlags = new int[]{0, 1, 3, 0, 3, 2};
	public static final int[] stageWidths = new int[]{288, 144, 192, 192, 384, 720};
	public static final int[] stageLengths = new int[]{5, 2, 2, 2, 2, 2, 6};
	/**
	 * Maps a soft-key action id to a cursorSprite frame, e.g. action 4 draws frame 1.
	 */
	private static final int[] iconFrames = new int[]{0, 0, 0, 2, 1, 3, 4, 5};
	/**
	 * coins counts down each tick by the step paired with the largest threshold it still reaches.
	 * For example, 120 reaches 100 and drops by 50 to 70, then reaches 50 and drops by 10. Values
	 * below 5 are left unchanged. Because the score is drawn as score minus coins, the display
	 * counts up toward the score.
	 */
	private static final int[] scoreThresholds = new int[]{5, 50, 100, 200, 1000};
	private static final int[] scoreDecrements = new int[]{5, 10, 50, 100, 500};
	public PngUtil midlet;
	public int state;
	public boolean hasExtra = false;
	public int layoutX;
	public int scrollStep;
	public boolean showResult;
	public boolean autoScroll;
	/**
	 * Starts at -1 so the first openLogo call loads logo 0.
	 */
	private int logoIndex = -1;
	private int countdown;
	public int tick;
	public int selectedIndex;
	private int secondaryIndex;
	private int originX;
	public int viewHeight;
	private int viewBottom;
	private int footerHeight;
	private int bottomY;
	private int textBaseY;
	private int centerY;
	private int rightX;
	private int leftX;
	private int barLength;
	private int portraitX;
	private int lineHeight;
	private int logoY;
	private int barX;
	private int barY;
	private int barHeight;
	private int barTravel;
	private int iconX;
	private int iconBaseY;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private boolean isSubmenu;
	private int listX;
	private int listY;
	private int listWidth;
	private int listHeight;
	private int selectedItem;
	private int scrollDelay;
	private BitmapFont2 font;
	private BitmapFont2 boldFont;
	public String[] texts;
	private String[] miscTexts;
	private String[] helpTexts;
	private String[] dialogueTexts;
	public String[] extraTexts;
	public String[] languageNames;
	/**
	 * Scratch buffer filled by measureWrappedText and read back by drawWrappedText. This class
	 * reads element 1 as the height of the wrapped text.
	 */
	private int[] textPalette = new int[256];
	private String currentText;
	private int textPos;
	public boolean dialogueDone;
	/**
	 * Height in pixels (0 to 16) of the black banner behind a scrolling message. It can go below
	 * 0, which paintScreen treats as hidden.
	 */
	private int textFade;
	private int textX;
	private int textY;
	private int textWidth;
	private byte[] dialogueScript;
	private int dialogueId;
	private int scriptPos;
	private int portraitId;
	private int portraitFrame;
	private int awardIndex;
	private boolean awardLocked;
	private int menuScroll;
	private Animator effects = new Animator();
	private int animFrame;
	private int gridOriginX;
	private int gridOriginY;
	private int gridCols;
	private int gridRows;
	private int slideOffset;
	private int slideMin;
	private int slideMax;
	private int slideDir;
	private int slideAxis;
	public boolean slideDone;
	public boolean gameInProgress;
	public boolean suppressAuto;
	public TileMap viewport;
	public DeckStats playerStats;
	public DeckStats opponentStats;
	public int coins;
	/**
	 * Each card record holds: [0] kind, [1] the id checked by hasCard, [2] column, [3] row from
	 * the bottom, and bytes 4 to 30 as a 12x18 one-bit picture. From 31 come a count and then (id,
	 * x, y) triples, followed by a count and then (x, y) pairs.
	 */
	public byte[][] cards = new byte[26][];
	private int scrollX;
	private int scrollY;
	private int scrollMinX;
	private int scrollMaxX;
	private int scrollMaxY;
	public int soundIndex;
	public int selectedCard;
	public int phase;
	private Image logoImage;
	private Image backgroundImage;
	private Image overlayImage;
	private Image endImage;
	private Image highlightImage;
	private Sprite listScrollbar;
	private Sprite markerSprite;
	private Image portraitImage;
	private Sprite overlaySprite;
	private Image boxImage;
	private Sprite boxSprite;
	private Sprite cursorSprite;
	private Image headerImage;
	private Image footerImage;
	private Sprite menuSprite;
	private Sprite headerSprite;
	private Sprite markSprite;
	private Sprite digitSprite;
	private Sprite cardSprite;
	private Image awardImage;
	private Image introImage;
	private int menuIndex;

	public GameScreen(PngUtil midlet, Display display) {
		super(display);
		this.menuIndex = 0;
		this.midlet = midlet;
	}

	/**
	 * Runs once per tick. While a slide is running it only moves the slide; otherwise it steps
	 * animFrame and does the work of the current state.
	 */
	public final void update() {
		this.slideDone = false;
		int length;
		// The offset grows by 3 per tick. The end check runs before the step, so the tick that
		// finishes the slide still adds 3.
		if(this.slideDir > 0) {
			if(this.slideOffset >= this.slideMax) {
				this.slideDir = 0;
				this.slideDone = true;
			}

			this.slideOffset += 3;
		} else if(this.slideDir < 0) {
			this.slideOffset -= 3;
			if(this.slideOffset <= this.slideMin) {
				this.slideDir = 0;
				this.slideDone = true;
			}

		} else {
			// Cycles 11 down to 0; paintScreen derives its blink from this counter.
			if(--this.animFrame < 0) {
				this.animFrame = 11;
			}

			switch(this.state) {
			case 0:
			case 1:
				// Scrolling message: the banner grows by 3 per tick up to 16, then the text moves
				// left 8 pixels per tick until textX is negative, then the text is dropped and the
				// banner shrinks by 3 per tick.
				if(this.currentText != null) {
					if(this.textFade < 16) {
						this.textFade += 3;
						if(this.textFade > 16) {
							this.textFade = 16;
						}
					} else if(this.textX < 0) {
						this.currentText = null;
					} else {
						this.textX -= 8;
					}
				} else if(this.textFade > 0) {
					this.textFade -= 3;
				}

				length = scoreThresholds.length;

				while(--length >= 0) {
					if(this.coins >= scoreThresholds[length]) {
						this.coins -= scoreDecrements[length];
						break;
					}
				}

				this.effects.animate();
				// beginState clears the soft keys and this flag, so they are rebuilt on the first
				// tick after any state change.
				if(!this.softKeysReady) {
					this.enableInput();
				}
				break;
			case 2:
			case 60:
			case 61:
				// portraitFrame counts down toward 0, stepping the portrait through
				// portraitOffsets. A null line makes the script fetch the next one and end this
				// tick.
				if(!this.dialogueDone) {
					if(this.portraitFrame > 0) {
						--this.portraitFrame;
					}

					if(this.currentText == null) {
						this.advanceDialogue();
						return;
					}

					length = this.currentText.length();
					if(this.textPos < length) {
						int pos = this.textPos;
						// reveal the next character, skipping over spaces
						if(this.currentText != null && pos < this.currentText.length()) {
							do {
								++pos;
							} while(pos < this.currentText.length() && this.currentText.charAt(pos) == 32);
						}

						this.textPos = pos;
					}

					if(!this.softKeysReady) {
						this.enableInput();
					}
				}
				break;
			case 3:
			case 50:
			case 82:
				if(!this.softKeysReady) {
					this.enableInput();
				}
				break;
			case 81:
				// The scrollbar sprite advances one frame per tick when autoScroll is set. After
				// wrapping to frame 0 it pauses for 40 ticks.
				if(this.scrollDelay > 0) {
					--this.scrollDelay;
				} else if(this.autoScroll) {
					++this.selectedItem;
					if(this.selectedItem >= this.listScrollbar.getFrameCount()) {
						this.selectedItem = 0;
						this.scrollDelay = 40;
					}
				}

				// Eases the highlight-bar offset set by handleMenuKey back to 0 by 8 pixels per
				// tick, clamping so it never overshoots.
				if(this.menuScroll > 0) {
					this.menuScroll -= 8;
					if(this.menuScroll < 0) {
						this.menuScroll = 0;
					}
				} else if(this.menuScroll < 0) {
					this.menuScroll += 8;
					if(this.menuScroll > 0) {
						this.menuScroll = 0;
					}
				}

				if(!this.softKeysReady) {
					this.enableInput();
				}
				break;
			// Case 90 falls into 91: timed logos drain countdown by scrollStep. The title logo's
			// countdown changes only through decrementCountdown. Either state moves to 92 once
			// countdown is negative.
			case 90:
				if(this.countdown >= 0) {
					this.countdown -= this.scrollStep;
				}
			case 91:
				if(this.countdown < 0) {
					this.setState(92, true);
				}
			}

		}
	}

	public final void playSelectEffect() {
		this.effects.play(GameData.selectEffect, 2, 1);
	}

	public final void playCancelEffect() {
		this.effects.play(GameData.cancelEffect, 2, 1);
	}

	/**
	 * Starts a square-wipe transition along an axis, or with no direction when axis is negative.
	 * slideOffset moves 3 per tick from its start to slideMin or slideMax. Example: axis 2 (dx 1)
	 * with gridCols 10 and dir 1 gives start 0, range -9 to 34, so the 24-tick wipe still covers
	 * all 10 columns.
	 */
	public final void startSlide(int dir, int axis) {
		this.slideDir = dir;
		this.slideAxis = axis;
		this.slideMin = 0;
		this.slideMax = 24;
		int dx = axis < 0?0:dirDx[axis];
		int dy = axis < 0?0:dirDy[axis];
		int start = 0;
		int cells = dx != 0?this.gridCols:this.gridRows;
		// For a negative step, start is 4 - cells. With 10 rows and axis 0 that is -6, so a
		// forward slide begins at -6 and a reverse one at 30.
		if(dx <= 0 && dy <= 0) {
			if(dx < 0 || dy < 0) {
				start = 4 - cells;
			}
		} else {
			start = 0;
			this.slideMin = 1 - cells;
			this.slideMax = cells + 24;
		}

		if(this.slideDir > 0) {
			this.slideOffset = start;
		} else {
			this.slideOffset = 24 - start;
		}

		// Re-enters the current state without setState, so the selection and layout stay as they
		// are. The soft keys are cleared and only return when update reaches the state branch
		// after the slide ends.
		this.beginState(this.state);
	}

	public final boolean isSliding() {
		return this.slideDir != 0;
	}

	/**
	 * Performs setState with a restart, then resets the data that only a fresh entry into the
	 * state should reset.
	 */
	public final void enterState(int newState) {
		this.setState(newState, true);
		switch(newState) {
		case 0:
			this.currentText = null;
			this.textFade = 0;
			this.coins = 0;
			return;
		case 3:
			// getCursorX and getCursorY subtract the scroll, so scrolling is zeroed first to get
			// absolute cursor positions. The view is then centred on the cursor and clamped by
			// scrollBy(0, 0).
			this.scrollX = 0;
			this.scrollY = 0;
			this.scrollX = this.getCursorX() - (this.screenWidth >> 1);
			this.scrollY = this.getCursorY() - (this.screenHeight >> 1);
			this.scrollBy(0, 0);
			return;
		case 50:
			this.awardIndex = 0;
			this.showAward(0);
			return;
		case 81:
			this.scrollDelay = 0;
			this.selectedItem = 0;
		default:
		}
	}

	private void enableInput() {
		this.setSoftKeys();
		this.softKeysReady = true;
	}

	private void beginState(int newState) {
		this.state = newState;
		this.clearSoftKeys();
		this.softKeysReady = false;
	}

	public final void changeState(int newState) {
		this.setState(newState, true);
	}

	/**
	 * restart also clears the soft keys and key state; without it only the state number changes.
	 * In both cases the title indices, layout and music are recomputed, and layoutState depends on
	 * selectedIndex and secondaryIndex being set first.
	 */
	public final void setState(int newState, boolean restart) {
		if(restart) {
			this.beginState(newState);
			this.resetKeys();
		} else {
			this.state = newState;
		}

		this.selectedIndex = -1;
		this.secondaryIndex = -1;
		switch(newState) {
		case 50:
			this.selectedIndex = 3;
			break;
		case 81:
			this.selectedIndex = menuCursorIndex[this.menuId];
			this.secondaryIndex = menuBlockIndex[this.menuId];
			break;
		case 82:
			this.selectedIndex = menuSlotIndex[this.helpPage];
			break;
		case 91:
			this.currentText = this.miscTexts[1];
			this.animFrame = 11;
			break;
		case 92:
			if(this.showResult) {
				this.currentText = this.miscTexts[5];
			}
		}

		this.layoutState();
		this.playStateMusic();
	}

	/**
	 * States 0 to 3 play the current level's track except during a slide. Menus and screens that
	 * auto-open, the award screen and help use track 0. Other states leave the music as it is.
	 */
	public final void playStateMusic() {
		int track = -1;
		switch(this.state) {
		case 0:
		case 1:
		case 2:
		case 3:
			if(!this.isSliding()) {
				track = GameData.sheetLevels[this.soundIndex];
			}
			break;
		case 50:
		case 82:
			track = 0;
			break;
		case 81:
			if(menuAutoOpen[this.menuId] && !this.suppressAuto) {
				track = 0;
			}
		}

		if(track >= 0) {
			this.playMusic(track, 0);
		}

	}

	/**
	 * Soft keys are rebuilt from the state alone. Dialogue states offer key 6 only while the
	 * dialogue is unfinished, then fall through to the empty default.
	 */
	private void setSoftKeys() {
		switch(this.state) {
		case 0:
			this.addSoftKey(5);
			break;
		case 2:
		case 60:
		case 61:
			if(!this.dialogueDone) {
				this.addSoftKey(6);
			}
		case 1:
		default:
			break;
		case 3:
		case 50:
			this.addSoftKey(4);
			break;
		case 81:
			if(this.isSubmenu) {
				this.addSoftKey(4);
			}

			this.addSoftKey(0);
			break;
		case 82:
			this.addSoftKey(4);
		}

	}

	private void layoutState() {
		switch(this.state) {
		case 2:
			// The dialogue box fits the wrapped text height but is never shorter than four lines
			// (lineHeight), plus 4 pixels of padding on each side.
			int textHeight = this.currentText == null?0:this.textPalette[1];
			if(textHeight < this.lineHeight) {
				textHeight = this.lineHeight;
			}

			this.boxWidth = this.screenWidth - 12;
			this.boxHeight = textHeight + 8;
			this.boxX = 6;
			this.boxY = 6;
			return;
		case 50:
			this.boxWidth = this.rightX;
			// The award box holds one title line, an 8-pixel gap and two text lines with padding,
			// and it ends 6 pixels above textBaseY.
			this.boxHeight = this.font.height + this.font.linesHeight(2) + 8 + 8;
			this.boxX = this.halfWidth - (this.boxWidth >> 1);
			this.boxY = this.textBaseY - (this.boxHeight + 6);
			return;
		case 60:
		case 61:
			int imageHeight = this.introImage.getHeight();
			// Centres the picture above the soft-key row, but pushes it down so it starts at least
			// 8 + lineHeight from the top, leaving room for the text band.
			this.logoY = this.centerY - (imageHeight >> 1);
			int overlap;
			if((overlap = 8 + this.lineHeight - this.logoY) > 0) {
				this.logoY += overlap;
			}

			return;
		case 81:
			this.listWidth = 0;
			int row = this.menuItemCount;
			while(--row >= 0) {
				int itemWidth;
				if(this.menuIndex != 8 && this.menuIndex != 9) {
					itemWidth = this.font.stringWidth(this.texts[this.itemIds[row]]);
				} else {
					itemWidth = this.font.stringWidth(this.menuItemTexts[row]);
				}

				if(itemWidth > this.listWidth) {
					this.listWidth = itemWidth;
				}
			}

			// Rows are font height plus a 4-pixel gap between them. For 4 items at height 10 this
			// gives 40 + 12 = 52 pixels, so listY = 117 - 26 = 91.
			this.listHeight = this.menuItemCount * this.font.height + (this.menuItemCount - 1 << 2);
			// Centres the widest item within a 131-pixel column starting at halfWidth.
			this.listX = this.halfWidth + (131 - this.listWidth >> 1);
			this.listY = 117 - (this.listHeight >> 1);
			if(this.secondaryIndex >= 0) {
				int wrapWidth = this.screenWidth - 64;
				AppCanvas.measureWrappedText(this.font, this.texts[this.secondaryIndex], wrapWidth, this.textPalette);
			}
			break;
		case 82:
			this.boxWidth = this.rightX;
			this.boxHeight = this.visibleTextHeight + 8;
			this.boxX = this.halfWidth - (this.boxWidth >> 1);
			this.boxY = this.halfHeight + 30 - (this.overlayImage.getHeight() + this.boxHeight >> 1);
			// The scrollable extent of the help text. When it is 0 or less, no scrollbar is drawn;
			// barTravel is the distance the thumb can move.
			this.barLength = this.totalTextHeight - this.visibleTextHeight;
			this.barX = this.boxX + this.boxWidth - 21;
			this.barY = this.boxY + 3;
			this.iconX = this.barX + 2;
			this.iconBaseY = this.barY + 11 + 1;
			this.barHeight = this.boxHeight - 6;
			this.barTravel = this.barHeight - 39;
		}

	}

	/**
	 * Steps to the next of three logos and returns false once all have been shown. Logos 0 and 1
	 * use timed state 90. Logo 2 uses title state 91 and enables input at once.
	 */
	public final boolean openLogo() throws IOException {
		System.out.println("openLogo() logo = " + this.logoIndex + " " + Game.version);
		this.logoImage = null;
		AppCanvas.collectGarbage();
		boolean finished = ++this.logoIndex >= 3;
		if(!finished) {
			this.logoImage = Image.createImage(BundleManager.rewriteResource1(GameData.imageFiles[this.logoIndex]));
			this.countdown = GameData.logoDurations[this.logoIndex];
			if(this.logoIndex == 2) {
				this.setState(91, true);
				this.enableInput();
			} else {
				this.setState(90, true);
			}
		}

		if(finished) {
			return false;
		} else {
			return true;
		}
	}

	public final void decrementCountdown() {
		--this.countdown;
	}

	/**
	 * Builds the visible item list for a menu kind. Kinds 8 and 9 list the languages, each kept
	 * with id 0; other kinds filter and remap their fixed ids. Example: kind 3 {17, 19} with
	 * savedProgress above 0 becomes {16}, count 1.
	 */
	public final void openMenu(int kind) {
		this.menuIndex = kind;
		System.out.println("openMenu(" + kind + ")");
		this.isSubmenu = menuHasSubmenu[kind];
		int[] ids = null;
		if(kind != 8 && kind != 9) {
			ids = menuItemIds[kind];
			this.menuItemTexts = null;
		} else if(this.languageNames != null && this.languageNames.length > 1) {
			ids = new int[this.languageNames.length];
			this.menuItemTexts = new String[this.languageNames.length];
		}

		int[] items = new int[ids.length];
		int count = 0;

		for(int i = 0; i < items.length; ++i) {
			int id = ids[i];
			if(kind == 8 || kind == 9) {
				this.menuItemTexts[i] = this.languageNames[i];
			}

			// Id 2 becomes 9 during a game. Id 7 needs hasExtra and id 13 needs more than one
			// language. Id 17 becomes 16 when progress is saved, except in kind 6, and id 19 is
			// always dropped.
			switch(id) {
			case 2:
				if(this.gameInProgress) {
					id = 9;
				}
				break;
			case 7:
				if(!this.hasExtra) {
					continue;
				}
				break;
			case 13:
				if(this.languageNames == null || this.languageNames.length <= 1) {
					continue;
				}
				break;
			case 17:
				if(kind != 6 && this.savedProgress > 0) {
					id = 16;
				}
				break;
			case 19:
				continue;
			}

			items[count++] = id;
		}

		this.setMenu(kind, items, count);
		// Reads menuId after setMenu, so the auto-open flag belongs to the menu just set.
		boolean autoOpen = menuAutoOpen[this.menuId] && !this.suppressAuto;
		if(!autoOpen) {
			this.refreshMenu();
		}

		this.enterState(81);
	}

	public final void showHelp(int index) {
		this.setHelpText(index, this.font, this.helpTexts[index], this.textPalette, this.leftX, 11);
		// The help text is prepared before entering state 82, because layoutState sizes the box
		// and scrollbar from visibleTextHeight and totalTextHeight.
		this.enterState(82);
	}

	/**
	 * Moves to the neighbouring award. A delta that would leave the range 0 to 3 does nothing at
	 * all.
	 */
	public final void showAward(int delta) {
		int next;
		if((next = this.awardIndex + delta) >= 0 && next < 4) {
			this.awardIndex = next;
			this.awardLocked = !this.isUnlocked(this.awardIndex);

			try {
				byte[] data = this.loadBytes("/award" + this.awardIndex + ".png");
				// The PNG bytes are edited before decoding, so only this decoded image is blanked.
				// If loading fails, the exception is swallowed and the previous awardImage stays.
				if(this.awardLocked) {
					// blank the palette so a locked award shows as a silhouette
					byte[] palette = PngUtil.chunk("PLTE", data, null);
					int i = 0;

					while(i < palette.length) {
						palette[i++] = 0;
					}

					PngUtil.chunk("PLTE", data, palette);
				}

				this.awardImage = Image.createImage(data, 0, data.length);
			} catch (Exception e) {
			}

			if(this.awardLocked) {
				this.currentText = AppCanvas.replaceToken(this.miscTexts[12], "%n%", awardAmounts[this.awardIndex]);
			} else {
				this.currentText = this.miscTexts[awardTextIndex[this.awardIndex]];
			}

			// Wraps to rightX - 8 so the text fits inside the award box drawn with the same rightX
			// width.
			AppCanvas.measureWrappedText(this.font, this.currentText, this.rightX - 8, this.textPalette);
		}
	}

	public final void closeAward() {
		this.awardImage = null;
		AppCanvas.collectGarbage();
	}

	/**
	 * Each step moves 4 pixels, one card picture cell. scrollMinX can be negative to centre a card
	 * area that is narrower than the screen.
	 */
	public final void scrollBy(int dx, int dy) {
		this.scrollX += dx << 2;
		this.scrollY += dy << 2;
		if(this.scrollX < this.scrollMinX) {
			this.scrollX = this.scrollMinX;
		} else if(this.scrollX > this.scrollMaxX) {
			this.scrollX = this.scrollMaxX;
		}

		if(this.scrollY < 0) {
			this.scrollY = 0;
		} else if(this.scrollY > this.scrollMaxY) {
			this.scrollY = this.scrollMaxY;
		}

	}

	public final void clearText() {
		this.currentText = null;
	}

	public final void showText(int index, int arg) {
		this.currentText = this.miscTexts[index];
		if(index == 23) {
			this.currentText = AppCanvas.replaceToken(this.currentText, "%alien%", this.miscTexts[alienNameIndex[arg]]);
		} else if(index == 24) {
			this.currentText = AppCanvas.replaceToken(this.currentText, "%award%", this.miscTexts[awardNameIndex[arg]]);
		}

		this.textWidth = this.font.stringWidth(this.currentText);
		// The text is drawn at textX - textWidth, so it starts just off the right edge.
		this.textX = this.screenWidth + this.textWidth;
		this.textY = this.textBaseY - 20;
		this.textFade = 16;

		// Runs 16, 13, 10, 7, 4, 1, -2, so the banner starts hidden and update grows it back in.
		while(this.textFade > 0) {
			this.textFade -= 3;
		}

	}

	/**
	 * A portraitFrame equal to the offsets length keeps the portrait off screen, and update then
	 * counts it down so it slides in. A null currentText makes the next update fetch the first
	 * line.
	 */
	private void initDialogue(int id, int newState) {
		this.dialogueId = id;
		this.scriptPos = 0;
		this.portraitId = -1;
		this.portraitFrame = GameData.portraitOffsets.length;
		this.dialogueDone = false;
		this.currentText = null;
		this.portraitImage = null;
		AppCanvas.collectGarbage();
		this.enterState(newState);
	}

	public final void startDialogue(int id) {
		this.initDialogue(id, 2);
	}

	public final void loadIntro() {
		try {
			this.introImage = Image.createImage(BundleManager.rewriteResource1("/intro.png"));
		} catch (Exception e) {
		}

		this.initDialogue(0, 60);
	}

	public final void loadOutro() {
		try {
			this.introImage = Image.createImage(BundleManager.rewriteResource1("/outro.png"));
		} catch (Exception e) {
		}

		this.initDialogue(17, 61);
	}

	public final void clearIntroImage() {
		this.introImage = null;
		AppCanvas.collectGarbage();
	}

	// script entries are 4 bytes: dialogue id, portrait id, unused, text index
	private void advanceDialogue() {
		this.dialogueDone = true;
		int startPos = this.scriptPos;

		while(this.scriptPos < this.dialogueScript.length) {
			if((this.dialogueScript[this.scriptPos] & 255) == this.dialogueId) {
				this.dialogueDone = false;
				break;
			}

			if(startPos > 0) {
				break;
			}

			this.scriptPos += 4;
		}

		if(this.dialogueDone) {
			this.skipDialogue();
		} else {
			this.textPos = 0;
			this.portraitId = this.dialogueScript[this.scriptPos + 1];
			// The portrait is loaded only when none is held, so the first line's portrait stays
			// for the whole dialogue.
			if(this.portraitImage == null) {
				try {
					this.portraitImage = Image.createImage(BundleManager.rewriteResource1("/portrait" + this.portraitId + ".png"));
				} catch (Exception e) {
				}
			}

			int textIndex = this.dialogueScript[this.scriptPos + 3] & 255;
			this.currentText = this.dialogueTexts[textIndex];
			AppCanvas.measureWrappedText(this.font, this.currentText, this.portraitX, this.textPalette);
			this.layoutState();
			this.scriptPos += 4;
		}
	}

	/**
	 * The first call reveals the rest of the line; a call on a fully shown line moves to the next
	 * one.
	 */
	public final void finishTextLine() {
		if(this.currentText != null) {
			boolean revealing = this.textPos < this.currentText.length();
			this.textPos = this.currentText.length();
			if(!revealing) {
				this.advanceDialogue();
			}
		}
	}

	public final void skipDialogue() {
		this.dialogueDone = true;
		this.clearSoftKeys();
		// The soft keys are rebuilt at once so the dialogue key disappears without waiting for a
		// state change.
		this.setSoftKeys();
	}

	public final void paintScreen(Graphics graphics) {
		// Mask 4080 has bits 4 to 11 set, so blink is true for animFrame 4 to 11, which is 8 of
		// every 12 ticks.
		boolean blink = (1 << this.animFrame & 4080) != 0;

		switch(this.state) {
		case 0:
		case 1: {
			this.paintMap(graphics);
			if(this.textFade > 0) {
				// Keeps the banner centred on textY + 8 as it grows, e.g. a fade of 10 starts 3
				// pixels lower.
				int y = this.textY + (16 - this.textFade >> 1);
				graphics.setColor(-16777216);
				graphics.fillRect(0, y, this.screenWidth, this.textFade);
			}

			if(this.currentText != null) {
				this.font.drawString(graphics, this.currentText, this.textX - this.textWidth, this.textY + 3, Graphics.TOP | Graphics.LEFT);
			}

			graphics.drawImage(this.headerImage, 4, 2, Graphics.TOP | Graphics.LEFT);
			int effect;
			if((effect = this.effects.currentFrame) >= 0) {
				this.menuSprite.draw(graphics, -2, -4, effect);
			}

			if(effect < 0 || effect == 2) {
				this.headerSprite.draw(graphics, 8, -3, this.playerStats.frame);
			}

			int x = 36;
			for(int i = 0; i < this.playerStats.healthMarks; ++i) {
				// The first mark uses frames 0 or 1 and the rest use 2 or 3. The lower frame of
				// each pair marks remaining health.
				int frame = i < this.playerStats.healthLeft?(i == 0?0:2):(i == 0?1:3);
				this.markSprite.draw(graphics, x, 15, frame);
				x += 9;
			}

			// score shown as eight digits, most significant first
			int value = this.playerStats.score - this.coins;
			int digitX = 99;
			int place = 1;
			int power = 8;
			// The loop multiplies seven times, giving place = 10^7 for eight digits. Each digit is
			// counted by repeated subtraction: 1234 draws 00001234, and a negative value draws all
			// zeros.
			while(--power > 0) {
				place *= 10;
			}
			int divisor = place;
			int digit = 0;

			while(divisor > 0) {
				if(value >= divisor) {
					++digit;
					value -= divisor;
				} else {
					this.digitSprite.draw(graphics, digitX, 31, digit);
					digitX += 5;
					divisor /= 10;
					digit = 0;
				}
			}

			if(Actor.bossActive) {
				int footerY = this.viewBottom - 41;
				graphics.drawImage(this.footerImage, 4, footerY, Graphics.TOP | Graphics.LEFT);
				int markX = 32;
				int markY = footerY + 22;

				for(int i = 0; i < Actor.boss.health; ++i) {
					this.markSprite.draw(graphics, markX, markY, 4);
					markX += 9;
				}
			}

			if(this.slideDir != 0) {
				graphics.setColor(-16777216);
				int dx = this.slideAxis < 0?0:dirDx[this.slideAxis];
				int dy = this.slideAxis < 0?0:dirDy[this.slideAxis];
				// Each cell's square size is slideOffset shifted by one per column (horizontal) or
				// per row (vertical), clamped to 24. With axis 2 and dir 1, column k uses
				// slideOffset - k, so the wave fills left to right.
				int stepX = dx * this.slideDir;
				int stepY = dy * this.slideDir;
				int size = this.slideOffset;

				for(int rowY = this.gridOriginY; rowY < this.viewBottom; rowY += 24) {
					int rowCenter = rowY + 12;
					if(stepX != 0) {
						// For horizontal slides the size restarts on every row. For vertical ones
						// it carries across rows and changes only by stepY.
						size = this.slideOffset;
					}

					for(int colX = this.gridOriginX; colX < this.screenWidth; colX += 24) {
						int square = size;
						if(size > 24) {
							square = 24;
						}

						if(square > 0) {
							graphics.fillRect(colX + 12 - (square >> 1), rowCenter - (square >> 1), square, square);
						}

						size -= stepX;
					}

					size -= stepY;
				}
			}
			break;
		}
		case 2:
			this.paintMap(graphics);
			this.paintBar(graphics);
			if(this.currentText != null) {
				AppCanvas.drawWrappedText(graphics, this.font, this.currentText, this.textPalette, this.textPos, this.boxX + 4, this.boxY + 4, Graphics.LEFT, false);
			}

			if(this.portraitFrame < GameData.portraitOffsets.length) {
				graphics.drawImage(this.portraitImage, GameData.portraitOffsets[this.portraitFrame], this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			break;
		case 3: {
			boolean showAll = this.getSetting(5) > 0;
			graphics.setColor(-16777216);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

			for(int index = 0; index < 26; ++index) {
				byte[] card;
				if((card = this.cards[index]) != null) {
					byte column = card[2];
					// Rows are flipped so row byte 0 lands at the bottom (screen row 8). Cards sit
					// on a 49 by 73 pixel pitch, 48 by 72 plus a 1-pixel gap, offset 12 pixels and
					// below the header band.
					int row = 9 - (card[3] + 1);
					int x = column * 48 + column + 12 - this.scrollX;
					int y = row * 72 + row + 12 + this.footerHeight - this.scrollY;
					boolean visible = showAll || this.selectedCard == index || this.playerStats.hasCard(card[1]);
					if(!visible) {
						graphics.setColor(-14540254);
						graphics.fillRect(x, y, 48, 72);
					} else {
						byte kind = card[0];
						graphics.setColor(cardFillColors[kind]);
						graphics.fillRect(x, y, 48, 72);
						graphics.setColor(cardStrokeColors[kind]);
						// card picture: 18 lines of 12 cells, one bit per cell
						int byteIndex = 4;
						int line = 0;
						int col = 0;
						int px = x;
						int py = y;
						int bit = 0;

						// 18 lines of 12 cells, read from the low bit up, use 216 bits, which is
						// bytes 4 to 30. Each cell is 4 pixels, filling the 48 by 72 card.
						while(line < 18) {
							if((card[byteIndex] >> bit & 1) > 0) {
								graphics.fillRect(px, py, 4, 4);
							}

							if(++col >= 12) {
								px = x;
								py += 4;
								col = 0;
								line++;
							} else {
								px += 4;
							}

							if(++bit >= 8) {
								bit = 0;
								byteIndex++;
							}
						}
					}
				}
			}

			// A second pass draws markers only after all pictures are done, so no neighbouring
			// card covers them. Triples whose id isHidden reports are skipped.
			for(int index = 0; index < 26; ++index) {
				byte[] card = this.cards[index];
				if(card != null && (showAll || this.selectedCard == index || this.playerStats.hasCard(card[1]))) {
					byte column = card[2];
					int row = 9 - (card[3] + 1);
					int x = column * 48 + column + 12 - this.scrollX;
					int y = row * 72 + row + 12 + this.footerHeight - this.scrollY;
					int pos = 31;
					int count = card[pos++];

					while(--count >= 0) {
						byte id = card[pos++];
						byte dotX = card[pos++];
						byte dotY = card[pos++];
						int px = x + (dotX << 2) + 2;
						int py = y + (dotY << 2) + 2;
						if(!this.isHidden(id)) {
							this.cardSprite.draw(graphics, px, py, 2);
						}
					}

					count = card[pos++];

					while(--count >= 0) {
						byte dotX = card[pos++];
						byte dotY = card[pos++];
						this.cardSprite.draw(graphics, x + (dotX << 2) + 2, y + (dotY << 2) + 2, 1);
					}
				}
			}

			int cursorX = this.getCursorX();
			int cursorY = this.getCursorY();
			this.cardSprite.draw(graphics, cursorX, cursorY, 0);
			graphics.setColor(-16777216);
			graphics.fillRect(0, this.footerHeight, this.screenWidth, 1);
			graphics.fillRect(0, this.screenHeight - (this.footerHeight + 1), this.screenWidth, 1);
			graphics.setColor(-16769008);
			graphics.fillRect(0, 0, this.screenWidth, this.footerHeight);
			graphics.fillRect(0, this.screenHeight - this.footerHeight, this.screenWidth, this.footerHeight);
			String headerText = AppCanvas.replaceTags(this.miscTexts[28], new String[]{"%n%", "%total%"}, new int[]{this.playerStats.getTotal(), 25});
			String footerText = this.miscTexts[27];
			this.font.drawString(graphics, headerText, this.halfWidth, 3, Graphics.TOP | Graphics.HCENTER);
			this.font.drawString(graphics, footerText, this.halfWidth, this.screenHeight + 3 - this.footerHeight, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		case 50: {
			String label = AppCanvas.replaceTags(this.miscTexts[10], new String[]{"%n%", "%max%"}, new int[]{this.awardIndex + 1, 4});
			this.paintTitle(graphics, label, false);
			this.paintBar(graphics);
			// Centres the award picture vertically between the top of the screen and the box,
			// shifted by 60.
			int y = this.boxY + 60 >> 1;
			graphics.drawImage(this.awardImage, this.halfWidth, y, Graphics.VCENTER | Graphics.HCENTER);
			label = this.miscTexts[this.awardLocked?13:awardNameIndex[this.awardIndex]];
			y = this.boxY + 4;
			this.font.drawString(graphics, label, this.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
			y += this.font.height + 8;
			// Centres the wrapped text inside the two-line slot reserved by layoutState.
			int offset = this.font.linesHeight(2) - this.textPalette[1] >> 1;
			AppCanvas.drawWrappedText(graphics, this.font, this.currentText, this.textPalette, -1, this.halfWidth, y + offset, Graphics.HCENTER, false);
			break;
		}
		case 60:
		case 61:
			graphics.setColor(-16777216);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			graphics.drawImage(this.introImage, this.halfWidth, this.logoY, Graphics.TOP | Graphics.HCENTER);
			if(this.currentText != null) {
				graphics.fillRect(0, 0, this.screenWidth, this.textPalette[1] + 8);
				AppCanvas.drawWrappedText(graphics, this.font, this.currentText, this.textPalette, this.textPos, 10, 4, Graphics.LEFT, false);
			}

			if(this.portraitFrame < GameData.portraitOffsets.length) {
				graphics.drawImage(this.portraitImage, GameData.portraitOffsets[this.portraitFrame], this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			break;
		case 81: {
			if(this.texts == null) {
				this.paintTitle(graphics, null, true);
			} else {
				this.paintTitle(graphics, this.texts[this.selectedIndex], true);
			}

			this.listScrollbar.draw(graphics, 15, 70, this.selectedItem);
			int x = this.listX + 8 - 31;
			// Adding menuScroll lets the bar glide to the selected row while update eases the
			// offset to 0.
			int y = this.listY + this.menuScroll + this.menuSelection * (this.font.height + 4) - 3;
			int width = this.listWidth + 31;
			if(this.menuSelection >= 0) {
				graphics.setColor(-13750224);
				graphics.fillRect(x, y, width, 17);
				graphics.drawImage(this.highlightImage, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
				this.markerSprite.draw(graphics, x, y, 0, Graphics.TOP | Graphics.RIGHT);
				this.markerSprite.draw(graphics, x + width, y, 1, Graphics.TOP | Graphics.LEFT);
			}

			int itemX = this.listX;
			int itemY = this.listY;

			// each item in the bold font, then the regular font clipped to the highlight bar
			for(int i = 0; i < this.menuItemCount; ++i) {
				String label = this.getItemName(i);
				this.boldFont.drawString(graphics, label, itemX, itemY, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(x, y, width, 17);
				this.font.drawString(graphics, label, itemX, itemY, Graphics.TOP | Graphics.LEFT);
				this.resetClip(graphics);
				itemY += this.font.height + 4;
			}

			// Menus without a hint draw endImage instead.
			if(this.secondaryIndex < 0) {
				graphics.drawImage(this.endImage, 141, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				break;
			}

			int hintY = this.halfHeight + (168 - this.overlayImage.getHeight() >> 1);
			AppCanvas.drawWrappedText(graphics, this.boldFont, this.texts[this.secondaryIndex], this.textPalette, -1, this.halfWidth, hintY, Graphics.HCENTER, false);
			break;
		}
		case 82: {
			this.paintTitle(graphics, this.texts[this.selectedIndex], true);
			this.paintBar(graphics);
			if(this.barLength > 0) {
				int offset = this.getScrollPos();
				int range = this.barLength;
				graphics.setColor(-16739254);
				graphics.fillRect(this.barX, this.barY, 18, this.barHeight);
				graphics.setColor(-13750224);
				graphics.fillRect(this.barX + 1, this.barY + 1, 16, this.barHeight - 2);
				this.boxSprite.draw(graphics, this.barX, this.barY, 0);
				this.boxSprite.draw(graphics, this.barX, this.barY + this.barHeight, 1, Graphics.BOTTOM | Graphics.LEFT);
				// Scales the scroll position to the thumb's travel: offset 60 of a 120 range with
				// a 60-pixel travel puts the thumb 30 below iconBaseY.
				int y = this.iconBaseY + offset * this.barTravel / range;
				graphics.drawImage(this.highlightImage, this.iconX, y, Graphics.TOP | Graphics.LEFT);
			}

			int indent = 0;
			if(this.barLength <= 0) {
				indent = indent + 10;
			}

			this.drawHelpText(graphics, indent + 16, this.boxY + 4, Graphics.HCENTER);
			this.resetClip(graphics);
			break;
		}
		case 90:
		case 91: {
			boolean isTitle = this.state == 91;
			graphics.setColor(isTitle?-12995254:-1);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			graphics.drawImage(this.logoImage, this.halfWidth, this.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
			if(this.state == 91 && blink) {
				int y = this.screenHeight - (8 + this.font.height);
				graphics.setColor(-16447736);
				graphics.fillRect(0, y - 1, this.screenWidth, this.font.height);
				this.font.drawString(graphics, this.currentText, this.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
		case 92:
			if(this.showResult) {
				this.paintTitle(graphics, null, true);
				int y = this.textBaseY - this.font.descent >> 1;
				int width = this.font.stringWidth(this.currentText);
				// dots cycles 1, 2, 3 with tick, and the last 3 - dots characters are cut off. At
				// tick 4 the last two are missing.
				int dots = 1 + (this.tick - 4) % 3;
				String text = this.currentText.substring(0, this.currentText.length() + dots - 3);
				graphics.setColor(-16447736);
				graphics.fillRect(0, y - 3, this.screenWidth, 16);
				this.font.drawString(graphics, text, this.halfWidth - (width >> 1), y, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 93:
			System.out.println("AZA sto paintando");
			// Sets the shared halted flag and draws a black screen. The two messages are skipped
			// when miscTexts is null.
			AppCanvas.halted = true;
			this.resetClip(graphics);
			graphics.setColor(-16777216);
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
			if(this.miscTexts != null) {
				this.font.drawString(graphics, this.miscTexts[0], this.halfWidth, this.halfHeight - this.font.height, Graphics.TOP | Graphics.HCENTER);
				this.font.drawString(graphics, this.miscTexts[2], this.halfWidth, this.halfHeight, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// Soft-key icons are drawn after every state's content, so they stay on top. A negative
		// action means no icon on that side.
		int leftAction = this.getSoftKey(0);
		int rightAction = this.getSoftKey(1);
		if(leftAction >= 0) {
			this.cursorSprite.draw(graphics, 3, this.bottomY, iconFrames[leftAction], Graphics.TOP | Graphics.LEFT);
		}

		if(rightAction >= 0) {
			this.cursorSprite.draw(graphics, this.screenWidth - 3, this.bottomY, iconFrames[rightAction], Graphics.TOP | Graphics.RIGHT);
		}

	}

	private void paintTitle(Graphics graphics, String title, boolean withOverlay) {
		graphics.setColor(-12995254);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if(withOverlay) {
			graphics.drawImage(this.overlayImage, this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

		if(title != null) {
			this.font.drawString(graphics, title, 188, 38, Graphics.TOP | Graphics.HCENTER);
		}

	}

	public abstract String getItemName(int i);

	private void paintMap(Graphics graphics) {
		graphics.translate(0, 0);
		this.viewport.draw(graphics);
		graphics.translate(0, 0);
		graphics.setColor(-16777216);
		
		int y1 = 0;
		// Covers with black the rows the shifted map leaves empty: the top shiftY rows when shiftY
		// is positive, and the area below viewBottom grown by -shiftY when it is negative.
		int y2 = this.screenHeight - this.viewBottom;
		int shiftY = this.viewport.shiftY;
		if (shiftY > 0) {
			y1 += shiftY;
		} else if (shiftY < 0) {
			y2 -= shiftY;
		}
		if (y1 > 0) {
			graphics.fillRect(0, 0, this.screenWidth, y1);
		}
		if (y2 > 0) {
			graphics.fillRect(0, this.viewBottom, this.screenWidth, y2);
		}
	}

	public final void paintOverlay(Graphics graphics, int frame, int x, int y) {
		// frame is 1-based here, hence the -1 before drawing.
		this.overlaySprite.draw(graphics, x, y, frame - 1, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void paintBar(Graphics graphics) {
		graphics.setColor(-16447736);
		graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		// Clipping keeps boxImage inside the box even when the image is larger than the box.
		graphics.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		graphics.drawImage(this.boxImage, this.boxX, this.boxY, Graphics.TOP | Graphics.LEFT);
		this.resetClip(graphics);
	}

	public abstract int getSetting(int i);

	private int getCursorX() {
		int column = this.viewport.getPlayerColumn();
		byte cardColumn = this.cards[this.selectedCard][2];
		// Uses the same placement as the card painter, plus the player's cell times 4 and 2 more
		// to reach the centre of that 4-pixel cell.
		return cardColumn * 48 + cardColumn + 12 - this.scrollX + (column << 2) + 2;
	}

	private int getCursorY() {
		int row = this.viewport.getPlayerRow();
		int cardRow = 9 - (this.cards[this.selectedCard][3] + 1);
		int top = cardRow * 72 + cardRow + 12 + this.footerHeight - this.scrollY;
		return top + (row << 2) + 2;
	}

	public abstract boolean isUnlocked(int i);

	public abstract boolean isHidden(int i);

	/**
	 * Up and down offset the drawn highlight by one row (font height plus the 4-pixel gap), which
	 * update then eases back to 0. Fire is ignored until the bar has settled.
	 */
	public final void handleMenuKey(int key, int code) {
		switch(key) {
		case KEY_UP:
			this.menuScroll += this.font.height + 4;
			break;
		case KEY_DOWN:
			this.menuScroll -= this.font.height + 4;
			break;
		case KEY_FIRE:
			if(this.menuScroll != 0) {
				return;
			}
		}

		this.handleKey(key, code);
	}

	public abstract void handleKey(int key, int code);

	public final void loadResources() {
		this.font = new BitmapFont2("/font-omni-w_10x10.cf");
		this.boldFont = new BitmapFont2("/font-omni-b_10x10.cf");
		// nextImage takes no argument, so which image or sprite each field receives depends on the
		// order of these calls.
		this.openPack("/preload.bin");
		this.backgroundImage = this.nextImage();
		this.overlayImage = this.nextImage();
		this.endImage = this.nextImage();
		this.listScrollbar = this.loadSprite(96, 98);
		this.highlightImage = this.nextImage();
		this.markerSprite = this.loadSprite(3, 17);
		this.cursorSprite = this.loadSprite(22, 22);
		this.readPalette();
		this.readSettings();
		this.bottomY = this.screenHeight - 25;
		this.textBaseY = this.bottomY - 1;
		this.centerY = this.textBaseY >> 1;
		this.originX = 0;
		this.viewBottom = this.screenHeight;
		this.viewHeight = this.viewBottom;
		this.footerHeight = this.font.descent + 6;
		this.rightX = this.screenWidth - 24;
		this.leftX = this.rightX - 29;
		this.portraitX = this.screenWidth - 20;
		this.lineHeight = this.font.linesHeight(4);
		this.scrollMinX = 0;
		// The card area is 219 pixels wide. On a wider screen the limit is negative and halved
		// into both bounds, e.g. 240 gives -21 >> 1 = -11, which pins scrollX there and centres
		// the cards.
		this.scrollMaxX = 219 - this.screenWidth;
		this.scrollMaxY = 680 + this.footerHeight - this.textBaseY;
		if(this.scrollMaxX < 0) {
			this.scrollMinX = this.scrollMaxX >>= 1;
		}

		// Counts the 24-pixel cells needed to cover the screen, rounding up. 176 pixels gives 8
		// columns (192 pixels), so gridOriginX = (176 - 192) >> 1 = -8 centres them.
		for(int x = 0; x < this.screenWidth; x += 24) {
			++this.gridCols;
		}

		for(int y = 0; y < this.viewBottom; y += 24) {
			++this.gridRows;
		}

		this.gridOriginX = this.screenWidth - this.gridCols * 24 >> 1;
		this.gridOriginY = this.viewBottom - this.gridRows * 24 >> 1;
	}

	public final void loadGameImages() {
		this.openPack("/ui.bin");
		this.boxImage = this.nextImage();
		this.boxSprite = this.loadSprite(18, 11);
		this.headerImage = this.nextImage();
		this.footerImage = this.nextImage();
		this.menuSprite = this.loadSprite(49, 48);
		this.headerSprite = this.loadSprite(28, 36);
		this.markSprite = this.loadSprite(15, 22);
		this.digitSprite = this.loadSprite(4, 6);
		this.cardSprite = this.loadSprite(13, 13);
		this.cardSprite.setOrigin(6, 6);
		this.overlaySprite = this.loadSprite(20, 22);
		this.overlaySprite.setOrigin(10, 21);
		this.dialogueScript = this.readBytes();
		this.readPalette();
		this.effects.play(GameData.noEffect, 1, 1);
	}

	public final String[] loadStrings(String name) {
		// Other files get the locale prefix inserted, e.g. prefix "xx" turns "/menu.bin" into
		// "/xx_menu.bin".
		if(name != "/locales.bin" && name != "/langs.bin" && this.localePrefix != null) {
			name = "/" + this.localePrefix + "_" + name.substring(1);
		}

		return super.loadStrings(name);
	}

	public final void loadTexts() {
		// The old arrays are released before collecting, so they can be reclaimed before the new
		// strings load.
		this.texts = null;
		this.miscTexts = null;
		this.helpTexts = null;
		this.dialogueTexts = null;
		AppCanvas.collectGarbage();
		this.texts = this.loadStrings("/menu.bin");
		this.miscTexts = this.loadStrings("/misc.bin");
		this.helpTexts = this.loadStrings("/help.bin");
		this.dialogueTexts = this.loadStrings("/dialogue.bin");
		String version = null;
		version = this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Version"));
		if(this.helpTexts != null) {
			// Puts the application version property into the first help page.
			this.helpTexts[0] = AppCanvas.replaceToken(this.helpTexts[0], "%version%", version);
		}

	}
}
