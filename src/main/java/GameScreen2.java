/*
 * Runs a menu and in-game HUD screen as a state machine keyed by screenState. Each frame, tick
 * advances timers and the logic of the current state, paintScreen draws that state, and
 * refreshState passes key input to the subclass through onMenuAction. changeState and
 * setStateAndLayout switch states, pick titles and texts, compute box geometry and add soft keys.
 * startTransition starts the black curtain animation that tick advances and drawCurtain paints.
 * loadFonts, loadImages and loadTexts must run before painting, because they set the screen
 * metrics, the images, the offscreen header and the strings that every state reads.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen2 extends AppCanvas implements GameConstants2 {

  /**
   * Gates menu item 36; buildMenu drops that item while this is false.
   */
  public boolean wrapEnabled = false;
  /**
   * When non-null, loadStrings reads the localised copy of each string file, so with prefix p
   * "/menu.bin" becomes "/p_menu.bin".
   */
  public String localePrefix;

  /**
   * Equals the number of border rings drawn by drawProgressBar, so panels placed with this margin
   * leave room for their border.
   */
  private static final int hudMargin = Drawable.borderColors.length;
  private static final int hudMarginBottom = Drawable.borderColors.length;
  /**
   * Two pixels wider than hudMargin; it sets the stat label column and the wrap width of menu
   * subtitles.
   */
  private static final int hudMarginTop = GameScreen2.hudMargin + 2;

  public static final int[] toggleValues = {1, 0};

  /**
   * uiTexts indices of the stat rows on state 10, in drawing order; the switch in paintScreen
   * fills the value column for each id.
   */
  private static int[] statLabelIds = {7, 8, 9, 10};
  /**
   * Indexed by contentId in buildMenu; each row lists menuLabels ids, some of which buildMenu
   * swaps or hides. Ids 8 and 9 build a language list instead of reading their rows.
   */
  private static int[][] menuItemIds = {
    {2, 3, 5, 6, 7, 8}, {9, 12, 10, 11}, {12, 13, 14, 15, 16}, {18, 20}, {0, 1}, {0, 1},
    {17, 18}, {21, 22, 23, 24, 25, 26, 27}, {0, 1}, {0, 1}
  };
  /**
   * Indexed by menuId in changeState(50) to give the menuLabels index shown in the title bar.
   */
  private static final int[] pageTitleIds = {11, 28, 5, 12, 30, 31, 29, 7, 13, 13};
  /**
   * uiTexts index of the explanatory box under a menu, or -1 for none; menuId 4, for example,
   * shows uiTexts[12].
   */
  private static int[] subtitleIds = {-1, -1, -1, -1, 12, 13, -1, -1, -1, -1};
  /**
   * Decides per menuId whether updateStateFlags adds soft key 4 next to key 0.
   */
  private static boolean[] menuHasBack = {false, false, true, true, false, false, false, true, false, false};
  private static boolean[] menuHasMore = {true, false, true, true, false, false, false, false, false, false};
  /**
   * Indexed by helpPage in changeState(51); the value becomes titleId, a menuLabels index.
   */
  private static final int[] helpPageCounts = {6, 16, 3};
  /**
   * Maps a soft key code from getSoftKey to an arrow sprite frame; key 5, for example, draws frame
   * 3.
   */
  private static final int[] scrollIndexes = {0, 0, 0, 2, 1, 3, 4, 5};
  /**
   * transitionStart and transitionEnd hold the first and last storyPageGroups index of each story:
   * story 0 plays groups 0 to 3, story 1 plays group 4 only.
   */
  private static int[] transitionStart;
  private static int[] transitionEnd;
  /**
   * Each group lists storyTexts indices shown one after another on the board image
   * "/board<group>.bin".
   */
  private static int[][] storyPageGroups;
  /**
   * Paired with balanceSteps: state 2 moves balanceDelta toward zero by the step of the largest
   * threshold its magnitude reaches, so 250 reaches 200 and drops by 100 to 150.
   */
  private static final int[] balanceThresholds;
  private static final int[] balanceSteps;
  /**
   * Vertical offsets indexed by bounceFrame, which counts down from 4 to 0; while it is above zero
   * the counter and the text timer are frozen.
   */
  private static final byte[] bounceOffsets;
  /**
   * Cycled one entry per tick by pulseIndex; it moves the menu bullets in and out around the
   * selected label.
   */
  private static final byte[] pulseOffsets;
  private static final char[] digitChars;

  public MainMidlet midlet;
  /**
   * Chooses the branch in tick, paintScreen, updateStateFlags and the layout switch of
   * changeState.
   */
  public int screenState;
  public int stateArg;
  public int stateValue;
  /**
   * Set at the end of loadFonts; soft key arrows are drawn only after it is true.
   */
  private boolean hasHudLayout;
  public boolean stateFlag;
  /**
   * Set by countdownTick; state 92 shows its loading text only once this is true.
   */
  private boolean hasPendingMessage;
  public int timerValue;
  /**
   * Splash duration loaded from splashDurations; state 90 subtracts dt, countdownTick subtracts
   * one, and a negative value moves to state 92.
   */
  private int stateCountdown;
  /**
   * Ticks to wait before states 1 and 61 act again.
   */
  private int pauseTicks;
  public boolean soundEnabled = false;
  private boolean menuUsesBack;
  private BitmapFont2 smallFont;
  private BitmapFont2 mainFont;
  public String[] menuLabels;
  private String[] helpTexts;
  private String[] uiTexts;
  private String[] upgradeTexts;
  private String[] storyTexts;
  public String[] localePrefixes;
  public String[] languageNames;
  /**
   * Measurement buffer for menu subtitles and help text; index 0 is read as the widest line and
   * index 1 as the total height.
   */
  private int[] menuWidths = new int[256];
  public MenuLayout menuLayout;
  public int storyIndex;
  public boolean storyFinished;
  private int storyGroup;
  private int storyGroupEnd;
  private int storyLineIndex;
  public int titleId = -1;
  private String selectedLabel;
  private String currentText;
  /**
   * Same layout as menuWidths, filled for currentText.
   */
  private int[] textWidths = new int[32];
  /**
   * Ticks left before currentText clears; in state 10 it also drives the ticker position of the
   * message.
   */
  private int textTimer;
  /**
   * Number of characters of the story text revealed so far; -1 passed elsewhere draws the whole
   * text.
   */
  private int textCharCount;
  /**
   * Holds the reward messages cycled on state 10; showMessageList fills at most two.
   */
  private String[] recentMessages = new String[8];
  private int messageCount;
  private int textCursor;
  public int dayNumber;
  public int shipCount;
  public int altitudeLimit;
  public int levelValue;
  public int[] unitCounts = new int[12];
  public boolean hasExtraUnit;
  public boolean hasBonusFlag;
  public int moneyAmount;
  public int moneyTotal;
  public int scoreValue;
  public int balanceDelta;
  public int bestScore;
  public int bestMoney;
  public boolean hasRewardA;
  public boolean hasRewardB;
  public boolean recordFlag;
  public int introTextX;
  public int rewardValue;
  public int bonusValue;
  /**
   * Counts charge rounds in states 0 and 1, starting at -1 so the first round is 0; it also
   * indexes rewardRates.
   */
  private int transitionAction;
  /**
   * While true, counterValue moves by counterRate each tick between 0 and counterTarget and the
   * charge bar is drawn.
   */
  private boolean isCounting;
  private int counterValue;
  private int counterTarget;
  private int counterRate;
  public int selectedIndex;
  public int optionIndex;
  private int blinkTimer;
  private int flashTimer;
  private int frameIndex;
  private int pulseIndex;
  /**
   * Counts 6 down to 0 as the header slides in; footerSlide does the same for the soft key arrows.
   */
  private int slideProgress;
  private int footerSlide;
  private int bounceFrame;
  /**
   * Curtain closure from 0 (open) to 12 (fully black). transitionDelta steps it each tick and is
   * cleared when either end is reached.
   */
  private int transitionPos;
  private int transitionDelta;
  private int transitionTop;
  private int transitionHeight;
  public int screenFullWidth;
  public int screenFullHeight;
  private int footerHeight;
  private int footerTop;
  private int footerMid;
  private int centerY;
  private int offsetY;
  private int panelWidth;
  private int scrollbarWidth;
  private int textRightX;
  private int statLabelX;
  private int statValueX;
  private int scrollRange;
  private int labelWrapWidth;
  private int boxX;
  private int boxY;
  private int boxWidth;
  private int boxHeight;
  private int scrollBarX;
  private int scrollBarY;
  private int scrollBarHeight;
  private int cardStartX;
  private int cardRowH;
  private int cardSpacing;
  private int popupY;
  private int popupTextY;
  private Image splashImage;
  private Image titleBarImage;
  private Sprite spinnerSprite;
  private Sprite bulletSprite;
  private Sprite arrowSprite;
  private Image barBgImage;
  private Sprite cardSprite;
  private Image cardIconImage;
  private Image cardFrameImage;
  private Image cardDividerImage;
  private Image cardTickImage;
  private Image dividerTileImage;
  private Sprite cornerSprite;
  private Sprite scrollThumbSprite;
  private Image headerImage;
  private Image soundOnImage;
  private Image panelImage;
  private Image altitudeOkImage;
  private Image altitudeWarnImage;
  private Image progressEdgeImage;
  private Image progressFillImage;
  private Sprite starSprite;
  private Image boardImage;
  private Image popupImage;
  private Image offscreenImage;
  private Graphics offscreenGraphics;

  static {
    // Tables that are built but never read.
    int[] offsets = {-3, -4, 48, -5};
    int[] moneyThresholds = {20000, 40000, 60000, 80000, 100000, 125000, 150000, 175000, 200000, 250000, 300000};
    transitionStart = new int[] {0, 4};
    transitionEnd = new int[] {3, 4};
    storyPageGroups = new int[][] {{0, 1}, {2, 3}, {4}, {5, 6}, {7, 8, 9, 10, 11, 12, 13}};
    balanceThresholds = new int[] {1, 10, 100, 200, 1000};
    balanceSteps = new int[] {1, 10, 50, 100, 500};
    bounceOffsets = new byte[] {0, 1, -4, -6, -4};
    pulseOffsets = new byte[] {-2, -4, -5, -6, -6, -2, 0};
    digitChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
  }

  public GameScreen2(MainMidlet midlet, Display display) {
    super(display);
    this.midlet = midlet;
  }

  /**
   * dt is used only by the state 90 countdown; every other timer here counts ticks.
   */
  public final void tick(int dt) {
    // blinkTimer cycles 11 down to 0; paintScreen derives blinkOn from it.
    if (--blinkTimer < 0) {
      blinkTimer = 11;
    }
    if (flashTimer > 0) {
      flashTimer--;
    }
    // While a bounce plays, the text timer is held, so a message shown with a bounce stays its
    // full time after the bounce ends.
    if (bounceFrame > 0) {
      bounceFrame--;
    } else if (textTimer > 0 && --textTimer <= 0) {
      currentText = null;
    }
    // The header slides in only once soft keys exist, and not during states 0 and 1.
    if (slideProgress > 0) {
      boolean splashOrOptionMenu = screenState == 0 || screenState == 1;
      if (this.softKeysReady && !splashOrOptionMenu) {
        slideProgress--;
      }
    }
    if (footerSlide > 0 && this.softKeysReady) {
      footerSlide--;
    }
    if (spinnerSprite != null
        && ++frameIndex >= spinnerSprite.getFrameCount()) {
      frameIndex = 0;
    }
    if (++pulseIndex >= pulseOffsets.length) {
      pulseIndex = 0;
    }
    // While the curtain moves, state logic waits because of the early return; the tick that clamps
    // at 0 or 12 falls through and runs it.
    if (transitionDelta != 0) {
      transitionPos += transitionDelta;
      if (transitionPos < 0) {
        transitionPos = 0;
        transitionDelta = 0;
      } else if (transitionPos > 12) {
        transitionPos = 12;
        transitionDelta = 0;
      } else {
        return;
      }
    }
    switch (screenState) {
      case 0:
        {
          // setStateAndLayout(0) passes animate false, so soft keys are added here on the first
          // tick.
          if (!this.softKeysReady) {
            updateStateFlags();
          }
          // When the intro text set by setStateAndLayout(0) expires, a charge round is prepared:
          // no rounds done, target from the level in unitCounts[5], and a 10-tick pause before
          // state 1 acts.
          if (currentText == null) {
            transitionAction = -1;
            counterRate = 0;
            int levelIdx = unitCounts[5];
            counterTarget = GameConstants2.chargeTargets[levelIdx];
            currentText = uiTexts[15];
            pauseTicks = 10;
            changeState(1, true);
          }
          break;
        }
      case 1:
        {
          // True while fewer rounds are done than unitCounts[2]; with unitCounts[2] at 2, rounds 0
          // and 1 run before state 2 begins.
          boolean upgraded = transitionAction < unitCounts[2];
          int idx = unitCounts[5];
          if (pauseTicks > 0) {
            pauseTicks--;
            break;
          }
          // The counter bounces between 0 and counterTarget, switching to fallRates at the top and
          // riseRates at the bottom. When applyCounterReward sets counterRate to 0, counting
          // stops, with a 12-tick pause if another round follows.
          if (isCounting) {
            if (counterRate == 0) {
              isCounting = false;
              currentText = null;
              if (upgraded) {
                pauseTicks = 12;
              }
              break;
            }
            if (bounceFrame == 0) {
              counterValue += counterRate;
              if (counterValue <= 0) {
                counterValue = 0;
                counterRate = GameConstants2.riseRates[idx];
              } else if (counterValue >= counterTarget) {
                counterValue = counterTarget;
                counterRate = GameConstants2.fallRates[idx];
              }
            }
            break;
          }
          // Starts a round: the text bounces, uiTexts[17] is used for the first round and
          // uiTexts[16] for later ones, and %n% becomes the round number counted from 1.
          if (upgraded) {
            bounceFrame = bounceOffsets.length - 1;
            counterValue = 0;
            counterRate = GameConstants2.riseRates[idx];
            transitionAction++;
            isCounting = true;
            currentText =
                (transitionAction == 0) ? uiTexts[17] : uiTexts[16];
            currentText = AppCanvas.replaceToken(currentText, "%n%", transitionAction + 1);
            pauseTicks = 10;
          } else {
            changeState(2, true);
          }
          break;
        }
      case 2:
        {
          // Once the curtain has fully closed, control passes to the subclass. Until then
          // balanceDelta is stepped toward zero once per tick.
          if (isTransitionDone()) {
            onCountingDone();
            break;
          }
          // Scans the thresholds from largest to smallest. At -7, only threshold 1 is reached, so
          // one is added to give -6.
          int idx = balanceThresholds.length;
          while (--idx >= 0) {
            if (balanceDelta > 0) {
              if (balanceDelta >= balanceThresholds[idx]) {
                balanceDelta -= balanceSteps[idx];
                break;
              }
            } else if (balanceDelta < 0) {
              if (-balanceDelta >= balanceThresholds[idx]) {
                balanceDelta += balanceSteps[idx];
                break;
              }
            }
          }
          break;
        }
      // Cycles the reward messages. The general countdown at the top of tick also decrements
      // textTimer, so here it falls by two per tick. Between messages currentText stays null for a
      // short gap.
      case 10:
        {
          if (textTimer > 0) {
            textTimer--;
          } else if (currentText == null && messageCount > 0) {
            // textCursor starts at -1, so the first increment shows message 0.
            if (++textCursor >= messageCount) {
              textCursor = 0;
            }
            currentText = recentMessages[textCursor];
            textTimer = 60;
          } else {
            currentText = null;
            textTimer = 4;
          }
          break;
        }
      case 60:
        {
          // Story flow: with no text, the curtain closes over the popup area and then the next
          // line is fetched. With text but no board, the group's board loads and the curtain
          // opens. Otherwise one more character is revealed per tick.
          if (storyFinished) {
            return;
          }
          if (currentText == null) {
            if (isTransitionDone()) {
              boardImage = null;
              nextStoryLine();
              return;
            }
            startTransition(1, popupY, 67);
            return;
          }
          if (boardImage == null) {
            startTransition(-1, popupY, 67);
            boardImage = AppCanvas.loadImage("/board" + storyGroup + ".bin");
            break;
          }
          textCharCount = skipSpaces(currentText, textCharCount, 1);
          if (!this.softKeysReady) {
            updateStateFlags();
            return;
          }
          break;
        }
      case 61:
        {
          // Soft keys for state 61 appear only after the 24 ticks set by setStateAndLayout.
          if (pauseTicks > 0 && --pauseTicks <= 0) {
            updateStateFlags();
          }
          break;
        }
      // State 90 counts down by dt and falls through to the shared check. State 91 relies on
      // countdownTick calls instead.
      case 90:
        if (stateCountdown >= 0) {
          stateCountdown -= dt;
        }
        // fall through
      case 91:
        {
          if (stateCountdown < 0) {
            changeState(92, false);
          }
          break;
        }
      default:
        break;
    }
  }

  /** Advances past the next character and any spaces that follow it. */
  private static int skipSpaces(String text, int from, int step) {
    // Returns from unchanged for null text or when the end is reached. For "a  b" from 0 it steps
    // to 1, skips the two spaces and returns 3.
    if (text == null) return from;
    if (from >= text.length()) return from;
    int pos = from + 1;
    while (pos < text.length() && text.charAt(pos) == ' ') pos++;
    return pos;
  }

  /**
   * All key handling is delegated to the subclass with the current state.
   */
  public final void refreshState(int keyCode, int keyState) {
    onMenuAction(screenState, keyCode, keyState);
  }

  public final void paintScreen(Graphics g) {
    this.resetClip(g);
    // The mask covers bits 4 to 11, so blinkOn is true while blinkTimer is 4 to 11 and false for 0
    // to 3, giving 8 of every 12 ticks on.
    boolean blinkOn = (1 << blinkTimer & 0xff0) != 0;
    switch (screenState) {
      case 0:
        drawBackdrop(g);
        if (currentText != null) {
          int y = screenFullHeight >> 2;
          AppCanvas.drawWrappedText(
              g, mainFont, currentText, textWidths, -1, introTextX, y, Graphics.HCENTER, false);
        }
        drawFooter(g, blinkOn);
        drawCurtain(g);
        break;
      case 1:
        drawBackdrop(g);
        if (currentText != null) {
          // Places the charge text under the active actor, below the bar that drawFooter draws 4
          // pixels under the actor.
          int x = menuLayout.toScreenX(Actor2.active.worldX);
          int y =
              menuLayout.toScreenY(Actor2.active.pixelY)
                  + 4
                  + progressEdgeImage.getHeight()
                  + 2;
          mainFont.drawString(g, currentText, x, y, Graphics.TOP | Graphics.HCENTER);
        }
        drawFooter(g, blinkOn);
        break;
      case 2:
        drawBackdrop(g);
        if (currentText != null) {
          int cx = this.halfWidth;
          int y =
              this.screenHeight
                  - (mainFont.height + 4);
          mainFont.drawString(
              g, currentText, cx, y + bounceOffsets[bounceFrame], Graphics.TOP | Graphics.HCENTER);
        }
        if (!Actor2.hudHidden) {
          drawFooter(g, blinkOn);
        }
        drawCurtain(g);
        break;
      case 3:
      case 4:
        drawBackdrop(g);
        drawFooter(g, blinkOn);
        drawCurtain(g);
        break;
      case 10:
        {
          fillBackground(g);
          drawTitleBar(g);
          drawProgressBar(g, 0, 0);
          int rowY = boxY + 3;
          String dayText = AppCanvas.replaceToken(uiTexts[4], "%day%", dayNumber - 1);
          mainFont.drawString(g, dayText, this.halfWidth, rowY, Graphics.TOP | Graphics.HCENTER);
          rowY += mainFont.height + 8;
          // Each stat row draws a label on the left and a right-aligned value; rows 9 and 10 get
          // an extra 8-pixel gap after them.
          for (int i = 0; i < statLabelIds.length; ++i) {
            int f = statLabelIds[i];
            String value = "";
            switch (f) {
              case 7:
                value = Integer.toString(moneyAmount);
                break;
              case 10:
                value = Integer.toString(shipCount);
                break;
              case 9:
                value = Integer.toString(scoreValue);
                break;
              case 8:
                {
                  // Shown as a percentage of 400000; 100000 gives 25.
                  int pct = moneyAmount * 100 / 400000;
                  value = AppCanvas.replaceToken(uiTexts[11], "%n%", pct);
                  break;
                }
            }
            mainFont.drawString(g, uiTexts[f], statLabelX, rowY, Graphics.TOP | Graphics.LEFT);
            mainFont.drawString(g, value, statValueX, rowY, Graphics.TOP | Graphics.RIGHT);
            rowY += mainFont.height;
            if (f == 9 || f == 10) rowY += 8;
          }
          if (currentText != null) {
            int space = statValueX - statLabelX;
            int msgW = mainFont.stringWidth(currentText);
            // As textTimer falls from 60 to 0, x moves from the right edge of the stat column to
            // msgW left of it, so the message scrolls leftward across the clipped column.
            int xx =
                statLabelX + (space + msgW) * textTimer / 60 - msgW;
            g.setClip(statLabelX, 0, space, this.screenHeight);
            mainFont.drawString(g, currentText, xx, rowY, Graphics.TOP | Graphics.LEFT);
            this.resetClip(g);
          }
          break;
        }
      case 11:
        {
          fillBackground(g);
          int cx = 0;
          int cy = 0;
          int yy = cardRowH - 2;
          // Subtraction binds before the shift, so this is half the leftover of a 34-pixel row and
          // centres the divider tile in it.
          int tileOffsetY = 34 - dividerTileImage.getHeight() >> 1;
          int index = 0;
          // Three rows of four cards cover indices 0 to 11; index 11 has no divider and no cost
          // line.
          for (int row = 0; row < 3; row++) {
            for (int tx = 0; tx < this.screenWidth;
                tx += dividerTileImage.getWidth()) {
              g.drawImage(dividerTileImage, tx, yy + tileOffsetY, Graphics.TOP | Graphics.LEFT);
            }
            for (int n = 0; n < 4; n++) {
              boolean selected = index == selectedIndex;
              int gridX = cardStartX + n * 37;
              cardSprite.draw(g, gridX, yy + 2, index);
              int bx = gridX - 2;
              this.resetClip(g);
              g.drawImage(cardFrameImage, bx, yy, Graphics.TOP | Graphics.LEFT);
              bx += 2;
              int divY = yy + 27;
              if (index != 11) {
                g.drawImage(cardDividerImage, bx, divY, Graphics.TOP | Graphics.LEFT);
              }
              // One tick image per level, 5 pixels apart along the divider.
              int ticks = unitCounts[index];
              for (int t = 0; t < ticks; t++) {
                g.drawImage(cardTickImage, bx + t * 5, divY, Graphics.TOP | Graphics.LEFT);
              }
              if (selected) {
                cx = gridX + 22;
                cy = yy + 2 + 16;
              }
              index++;
            }
            yy += cardSpacing + 34;
          }
          boolean isCancel = selectedIndex == 11;
          // A card can be bought below five levels; the price comes from upgradeCosts for the card
          // and its current level.
          boolean canBuy = unitCounts[selectedIndex] < 5;
          // upgradeTexts holds pairs: the even entry is the name, and the odd entry, used by
          // moveSelection, is the description.
          String name = upgradeTexts[selectedIndex << 1];
          String msg = "";
          if (!isCancel) {
            if (canBuy) {
              msg =
                  AppCanvas.replaceToken(
                      uiTexts[5],
                      "%n%",
                      GameConstants2.upgradeCosts[selectedIndex][unitCounts[selectedIndex]]);
            } else {
              msg = uiTexts[6];
            }
          }
          if (!name.equals("")) {
            drawProgressBar(g, 0, 0);
          }
          yy = boxY + 2;
          mainFont.drawString(g, name, boxX + 2, yy, Graphics.TOP | Graphics.LEFT);
          yy += mainFont.height;
          if (currentText != null) {
            mainFont.drawString(g, currentText, boxX + 2, yy, Graphics.TOP | Graphics.LEFT);
          }
          yy += mainFont.height;
          mainFont.drawString(g, msg, boxX + 2, yy, Graphics.TOP | Graphics.LEFT);
          g.drawImage(cardIconImage, cx, cy, Graphics.TOP | Graphics.LEFT);
          int dayX = hudMargin + 8;
          int shipX =
              this.screenWidth
                  - (hudMargin + 8 + 12);
          String d = AppCanvas.replaceToken(uiTexts[4], "%day%", dayNumber);
          g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          mainFont.drawString(g, d, dayX, 2, Graphics.TOP | Graphics.LEFT);
          mainFont.drawNumber(g, shipCount, shipX - 2, 2, Graphics.TOP | Graphics.RIGHT);
          starSprite.draw(g, shipX, 1, 1);
          break;
        }
      case 50:
        {
          fillBackground(g);
          drawTitleBar(g);
          int y = offsetY;
          for (int i = 0; i < this.menuItemCount; ++i) {
            boolean sel1 = i == this.menuSelection;
            String label = getItemLabel(i);
            int w1 = smallFont.stringWidth(label);
            int x1 = this.halfWidth - (w1 >> 1);
            smallFont.drawString(g, label, x1, y, Graphics.TOP | Graphics.LEFT);
            if (sel1) {
              byte off = pulseOffsets[pulseIndex];
              int midH = smallFont.height >> 1;
              bulletSprite.draw(g, x1 + off - 2, y + midH, 0, Graphics.VCENTER | Graphics.RIGHT);
              bulletSprite.draw(g, x1 + w1 + 2 - off, y + midH, 1, Graphics.VCENTER | Graphics.LEFT);
            }
            y += smallFont.height + 3;
          }
          if (selectedLabel != null) {
            drawProgressBar(g, 0, 0);
            AppCanvas.drawWrappedText(
                g,
                mainFont,
                selectedLabel,
                menuWidths,
                -1,
                this.halfWidth,
                boxY + 3,
                Graphics.HCENTER,
                false);
          }
          int sx = this.halfWidth - 30;
          int sy = this.screenHeight - 39;
          spinnerSprite.draw(g, sx, sy, frameIndex);
          break;
        }
      case 51:
        {
          fillBackground(g);
          drawTitleBar(g);
          drawProgressBar(g, this.getScrollPos(), scrollRange);
          // Without a scrollbar, the text is shifted by half the scrollbar width so it is centred
          // in the whole box.
          int ix = (scrollRange > 0) ? (2) : (2 + (scrollbarWidth >> 1));
          this.drawHelpText(g, boxX + ix, boxY + 3, Graphics.HCENTER);
          this.resetClip(g);
          break;
        }
      case 60:
        {
          boolean blink = blinkOn;
          g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          if (boardImage != null) {
            g.drawImage(boardImage, this.halfWidth, popupY, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            g.fillRect(0, popupTextY, this.screenWidth,
                footerTop - popupTextY);
            if (currentText != null) {
              AppCanvas.drawWrappedText(
                  g,
                  mainFont,
                  currentText,
                  textWidths,
                  textCharCount,
                  2, popupTextY + 2, Graphics.LEFT,
                  false);
              // The popup marker stays on while text is still revealing and blinks once the whole
              // text is shown.
              if (currentText != null
                  && this.softKeysReady
                  && (textCharCount < currentText.length() || blink)) {
                g.drawImage(popupImage, this.halfWidth,
                    footerTop, Graphics.TOP | Graphics.HCENTER);
              }
            }
          }
          drawCurtain(g);
          break;
        }
      case 61:
        {
          g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          if (currentText != null) {
            // Centres the text block vertically using the height stored in textWidths[1].
            int y = this.halfHeight - (textWidths[1] >> 1);
            AppCanvas.drawWrappedText(g, mainFont, currentText, textWidths, -1, this.halfWidth, y, Graphics.HCENTER, false);
          }
          break;
        }
      case 90:
      case 91:
        {
          // State 90 uses a white background and state 91 a black one; only 91 blinks its prompt.
          g.setColor((screenState == 91) ? 0 : 16777215);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          g.drawImage(splashImage, this.halfWidth, this.halfHeight, Graphics.VCENTER | Graphics.HCENTER);
          if (screenState == 91 && blinkOn) {
            int h = splashImage.getHeight();
            // When the image is shorter than the screen, the prompt sits at (screenHeight +
            // halfHeight) / 2 plus a quarter of the image height; with height 208 that is 156 plus
            // h/4.
            int y =
                h >= this.screenHeight
                    ? this.halfHeight
                    : (this.screenHeight + this.halfHeight >> 1)
                        + (h >> 2);
            smallFont.drawString(g, currentText, this.halfWidth, y, Graphics.VCENTER | Graphics.HCENTER);
          }
          break;
        }
      case 92:
        {
          if (hasPendingMessage) {
            fillBackground(g);
            int w = smallFont.stringWidth(currentText);
            // dots cycles 1 to 3 and the last 3 - dots characters are cut off. x comes from the
            // full width, so the text does not shift as dots appear.
            int dots = 1 + (timerValue - 4) % 3;
            String shown =
                currentText.substring(0, currentText.length() + dots - 3);
            smallFont.drawString(g, shown, this.halfWidth - (w >> 1), this.halfHeight, Graphics.VCENTER | Graphics.LEFT);
          }
          break;
        }
      case 93:
        {
          this.resetClip(g);
          g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          if (uiTexts != null) {
            smallFont.drawString(
                g, uiTexts[0], this.halfWidth, this.halfHeight - smallFont.height, Graphics.TOP | Graphics.HCENTER);
            smallFont.drawString(g, uiTexts[1], this.halfWidth, this.halfHeight, Graphics.TOP | Graphics.HCENTER);
          }
          break;
        }
        default:
          break;
    }
    int arrowLeft = this.getSoftKey(0);
    int arrowRight = this.getSoftKey(1);
    if (hasHudLayout) {
      // footerSlide going from 6 to 0 moves the arrows from footerHeight below their place up to
      // their final row.
      int slideY = footerHeight * footerSlide / 6;
      int arrowY =
          this.screenHeight
              + slideY
              - footerHeight;
      if (arrowLeft >= 0) {
        arrowSprite.draw(g, 1, arrowY, scrollIndexes[arrowLeft],
            Graphics.TOP | Graphics.LEFT);
      }
      if (arrowRight >= 0) {
        arrowSprite.draw(g, this.screenWidth - 1, arrowY,
            scrollIndexes[arrowRight], Graphics.TOP | Graphics.RIGHT);
      }
    }
  }

  /** Paints the background layers and the actors, then blacks out the area below the play field. */
  private void drawBackdrop(Graphics g) {
    ParallaxBackground.paint(g, flashTimer);
    Actor2.setFlash(flashTimer);
    Actor2.paintAll(g);
    // screenFullHeight is captured in loadFonts; if screenHeight later exceeds it, the extra strip
    // is painted black.
    int extra = this.screenHeight - screenFullHeight;
    if (extra > 0) {
      g.setColor(0);
      g.fillRect(0, screenFullHeight, this.screenWidth, extra);
    }
  }

  /** Renders the HUD: side gauges, the sliding header overlay and the charge bar. */
  private void drawFooter(Graphics g, boolean showFlag) {
    // While Actor2 reports a warning, the gauge background alternates with the blink.
    g.drawImage(Actor2.isWarning() && showFlag
        ? soundOnImage
        : barBgImage, 1, 120, Graphics.TOP | Graphics.LEFT);
    int panelW = panelImage.getWidth();
    int panelH = panelImage.getHeight();
    // The clip keeps only the bottom fillH rows of the panel image, so it fills upward from the
    // bottom.
    int fillH = Actor2.fillHeight(panelH);
    g.setClip(2, panelH + 121 - fillH, panelW, fillH);
    g.drawImage(panelImage, 2, 121, Graphics.TOP | Graphics.LEFT);
    this.resetClip(g);
    int remainingH = 0;
    if (slideProgress > 0) {
      // slideProgress 6 moves the header up by its full height and 0 shows it in place.
      remainingH = slideProgress * headerImage.getHeight() / 6;
    }
    g.drawImage(offscreenImage, 0, -remainingH, Graphics.TOP | Graphics.LEFT);

    int gaugeH = barBgImage.getHeight();
    // The money gauge marker rises with moneyAmount against 400000, so 200000 puts it halfway; the
    // warn image is used when money exceeds a positive altitudeLimit.
    int gaugeFill = moneyAmount * gaugeH / 400000;
    Image gaugeImage =
        (altitudeLimit > 0 && moneyAmount > altitudeLimit)
            ? altitudeWarnImage
            : altitudeOkImage;
    g.drawImage(gaugeImage, 1 + barBgImage.getWidth() + 1,
        gaugeH + 120 - gaugeFill,
        Graphics.BOTTOM | Graphics.HCENTER);
    if (isCounting) {
      int xx = menuLayout.toScreenX(Actor2.active.worldX);
      int yy = menuLayout.toScreenY(Actor2.active.pixelY);
      int lvl = unitCounts[5];
      int barW = Drawable.barWidths[lvl];
      int rx = xx - ((barW >> 1) + 2);
      int ry = yy + 4 + bounceOffsets[bounceFrame];
      int w = barW + 2;
      int edgeH = progressEdgeImage.getHeight();
      // The bar frame comes from one edge image drawn in two clipped pieces: its left part over
      // width w, then its right 2 pixels. The fill is clipped to counterValue * barW /
      // counterTarget.
      g.setClip(rx, ry, w, edgeH);
      g.drawImage(progressEdgeImage, rx, ry, Graphics.TOP | Graphics.LEFT);
      g.setClip(rx + w, ry, 2, edgeH);
      g.drawImage(progressEdgeImage, rx + w + 2, ry, Graphics.TOP | Graphics.RIGHT);
      int adv = counterValue * barW / counterTarget;
      int fillImageH = progressFillImage.getHeight();
      int fx = rx + 2;
      int fy = ry + 2;
      g.setClip(fx, fy, adv, fillImageH);
      g.drawImage(progressFillImage, fx, fy, Graphics.TOP | Graphics.LEFT);
      this.resetClip(g);
    }
  }

  /** Redraws the header strip with the score values into the offscreen image. */
  public final void drawHeaderStats() {
    // Draws into the offscreen header that drawFooter blits, so loadImages must have run first.
    // letterSpacing is reset afterwards because the font is shared.
    Graphics g = offscreenGraphics;
    g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    mainFont.letterSpacing = 2;
    mainFont.drawNumber(g, scoreValue, 62, 2, Graphics.TOP | Graphics.RIGHT);
    mainFont.drawNumber(g, bestMoney, 110, 2, Graphics.TOP | Graphics.RIGHT);
    mainFont.drawNumber(g, bestScore, 142, 2, Graphics.TOP | Graphics.RIGHT);
    mainFont.letterSpacing = 0;
    starSprite.draw(g, 64, 1,
        1);
    starSprite.draw(g, 112, 1, 2);
    starSprite.draw(g, 144, 1, 3);
    this.resetClip(g);
  }

  private void fillBackground(Graphics g) {
    g.setColor(-16777182);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }

  /**
   * Draws a filled box with one border line per entry in borderColors, stepping outward, plus four
   * corner sprites. When total is positive it also draws a scrollbar whose thumb sits at value *
   * scrollBarHeight / total.
   */
  private void drawProgressBar(Graphics g, int value, int total) {
    boolean haveSeparator = total > 0;
    g.setColor(-14671792);
    g.fillRect(boxX, boxY, boxWidth, boxHeight);
    int bx = boxX - 4;
    int by = boxY - 4;
    int bx2 = boxX + boxWidth;
    int by2 = boxY + boxHeight;
    int bw = boxWidth;
    int bh = boxHeight;
    int[] colors = Drawable.borderColors;
    for (int i = 0; i < colors.length; ++i) {
      g.setColor(colors[i]);
      g.fillRect(boxX, boxY - (i + 1), bw, 1);
      g.fillRect(boxX, boxY + boxHeight + i, bw, 1);
      g.fillRect(boxX - (i + 1), boxY, 1, bh);
      g.fillRect(boxX + boxWidth + i, boxY, 1, bh);
    }
    cornerSprite.draw(g, bx, by, 0);
    cornerSprite.draw(g, bx2, by, 1);
    cornerSprite.draw(g, bx, by2, 2);
    cornerSprite.draw(g, bx2, by2, 3);
    if (!haveSeparator) {
      return;
    }
    int sbX = boxX + boxWidth - (scrollbarWidth + 1);
    int sbY = boxY + 1;
    int sbH = boxHeight - 2;
    g.setColor(-1238400);
    g.fillRect(sbX, sbY, scrollbarWidth, sbH);
    g.setColor(-131200);
    g.fillRect(sbX + 1, sbY + 1, scrollbarWidth - 2, sbH - 2);
    scrollThumbSprite.draw(g, sbX + 2, sbY + 1 + 1, 0);
    scrollThumbSprite.draw(g, sbX + 2, sbY + sbH - 6, 1);
    int thumbY = value * scrollBarHeight / total;
    g.setColor(-1238400);
    g.fillRect(scrollBarX, scrollBarY + thumbY, 5, 5);
  }

  private void drawCurtain(Graphics g) {
    // Four black bars close in from the edges; at transitionPos 6 each side bar is a quarter of
    // the width and each top or bottom bar a quarter of the band height, and at 12 the band is
    // fully covered.
    int sx = this.halfWidth * transitionPos / 12;
    int sy = (transitionHeight >> 1) * transitionPos / 12;
    g.setColor(0);
    g.fillRect(0, transitionTop, sx, transitionHeight);
    g.fillRect(0, transitionTop, this.screenWidth, sy);
    g.fillRect(this.screenWidth - sx, transitionTop, sx,
        transitionHeight);
    g.fillRect(0, transitionTop + transitionHeight - sy,
        this.screenWidth, sy);
  }

  private void drawTitleBar(Graphics g) {
    // changeState sets titleId to -1 for every state without a title, so no bar is drawn there.
    if (titleId < 0) {
      return;
    }
    int tileW = titleBarImage.getWidth();
    for (int x = 0; x < this.screenWidth; x += tileW) {
      g.drawImage(titleBarImage, x, 4, Graphics.TOP | Graphics.LEFT);
    }
    smallFont.drawString(g, menuLabels[titleId], this.halfWidth, 8, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Drives the state 91 countdown and allows the state 92 loading text to be shown.
   */
  public final void countdownTick() {
    --stateCountdown;
    hasPendingMessage = true;
  }

  /**
   * val 0 to 2 loads a splash image; for val 2, Difficulty.mode 3 or 5 picks entry 3 or 4 instead.
   * Returns false for val 3 or more, leaving splashImage null.
   */
  public final boolean loadStateImage(int val) throws java.io.IOException {
    splashImage = null;
    // The old image is released and garbage collected before the next one is created.
    AppCanvas.collectGarbage();
    boolean isMax = val >= 3;
    if (!isMax) {
      if (val == 2 && Difficulty.mode == 3) {
        splashImage =
            Image.createImage(BundleManager.rewriteResource2(Drawable.splashPaths[val + 1]));
      } else if (val == 2 && Difficulty.mode == 5) {
        splashImage =
            Image.createImage(BundleManager.rewriteResource2(Drawable.splashPaths[val + 2]));
      } else {
        splashImage =
            Image.createImage(BundleManager.rewriteResource2(Drawable.splashPaths[val]));
      }
      stateCountdown = Drawable.splashDurations[val];
      // State 91 gets soft keys at once and waits for countdownTick. State 90 runs its countdown
      // on dt.
      if (val == 2) {
        changeState(91, true);
      } else {
        changeState(90, false);
      }
    }
    return !isMax;
  }

  public final void setStateAndLayout(int state) {
    // States 0, 60 and 61 add their soft keys later from tick. For them the header and arrows
    // restart their slide-in from 6.
    boolean animate = state != 0 && state != 60 && state != 61;
    changeState(state, animate);
    switch (state) {
      case 0:
        {
          this.setScrollPos(0);
          // The intro uses the altitude text when a limit is set; both texts contain %day%,
          // replaced next.
          if (altitudeLimit > 0) {
            currentText = uiTexts[14];
            currentText = AppCanvas.replaceToken(currentText, "%alt%", altitudeLimit);
          } else {
            currentText = uiTexts[4];
          }
          currentText = AppCanvas.replaceToken(currentText, "%day%", dayNumber);
          AppCanvas.measureWrappedText(mainFont, currentText, this.screenWidth, textWidths);
          textTimer = 30;
          isCounting = false;
          startTransition(-1, 0, this.screenHeight);
          break;
        }
      // State 3 resets the selection and then shares the curtain opening of state 4.
      case 3:
        selectedIndex = 0;
      case 4:
        startTransition(-1, 0, this.screenHeight);
        break;
      case 11:
        selectedIndex = 11;
        pulseIndex = 0;
        currentText = null;
        textTimer = 0;
        break;
      case 61:
        pauseTicks = 24;
        break;
      case 50:
        pulseIndex = 0;
        break;
      default:
        break;
    }
    if (!animate) {
      slideProgress = 6;
      footerSlide = 6;
    }
  }

  /**
   * The first switch chooses the title and texts, the second computes layout for states with
   * boxes. Both rely on menuId, helpPage and the text sizes set earlier by setMenu or setHelpText.
   */
  public final void changeState(int state, boolean animate) {
    setStateRaw(state);
    titleId = -1;
    switch (state) {
      case 51:
        titleId = helpPageCounts[this.helpPage];
        break;
      case 10:
        titleId = 32;
        break;
      case 50:
        {
          titleId = pageTitleIds[this.menuId];
          int selId = subtitleIds[this.menuId];
          if (selId >= 0) {
            selectedLabel = uiTexts[selId];
            AppCanvas.measureWrappedText(mainFont, selectedLabel, labelWrapWidth, menuWidths);
          } else {
            selectedLabel = null;
          }
          if (!hasBonusFlag && menuHasMore[this.menuId]) {
          }
          break;
        }
      case 61:
        {
          currentText = uiTexts[20];
          AppCanvas.measureWrappedText(mainFont, currentText, textRightX, textWidths);
          break;
        }
      case 91:
        {
          currentText = menuLabels[33];
          blinkTimer = 11;
          break;
        }
      case 92:
        {
          if (hasPendingMessage) {
            currentText = menuLabels[35];
          }
          break;
        }
    }
    switch (state) {
      case 10:
        {
          int rows = statLabelIds.length;
          boxWidth = panelWidth;
          boxHeight = mainFont.height * (rows + 2) + 24 + 0 * (rows - 2) + 6;
          boxX = 2 + hudMargin;
          boxY = centerY - (boxHeight >> 1);
          break;
        }
      case 60:
        {
          // The popup board starts 33 pixels above footerMid. If the 67-pixel board, three text
          // lines and 4 pixels would pass footerTop, it is moved up by the overflow.
          int lineH = mainFont.linesHeight(3);
          popupY = footerMid - 33;
          int overflow;
          if ((overflow = popupY + 67 + lineH + 4 - footerTop)
              > 0) {
            popupY -= overflow;
          }
          break;
        }
      case 11:
        {
          int xx = 2 + hudMargin;
          boxWidth = this.screenWidth - (xx << 1);
          boxHeight = 3 * mainFont.height + 4;
          boxX = xx;
          boxY = footerTop - (boxHeight + 2 + hudMarginBottom);
          boxY = footerTop - boxHeight;
          // cardSpacing shares the height left between header and box among four gaps.
          cardSpacing = (boxY - (hudMarginBottom + headerImage.getHeight() + 102)) / 4;
          cardStartX = this.screenWidth - 136 >> 1;
          cardRowH = headerImage.getHeight() + cardSpacing + 2;
          break;
        }
      case 50:
        {
          // Centres the list in the space of six items: with four items and 12-pixel text, the
          // total is 87, the list is 57, and 15 is added to offsetY.
          int totalHeight = 6 * smallFont.height + 15;
          int listHeight = this.menuItemCount * smallFont.height + (this.menuItemCount - 1) * 3;
          int spacing = totalHeight - listHeight >> 1;
          offsetY = titleBarImage.getHeight() + 8 + 4;
          if (spacing > 0) {
            offsetY += spacing;
          }
          if (selectedLabel != null) {
            boxWidth = menuWidths[0] + 4;
            boxHeight = menuWidths[1] + 6;
            boxX = this.halfWidth - (boxWidth >> 1);
            // The shift applies to the whole sum, centring the subtitle box between the list
            // bottom and footerTop.
            boxY = offsetY + listHeight + footerTop - boxHeight >> 1;
          }
          break;
        }
      case 51:
        {
          boxWidth = panelWidth;
          boxHeight = this.visibleTextHeight + 6;
          boxX = 2 + hudMargin;
          boxY = centerY - (boxHeight >> 1);
          scrollRange = this.totalTextHeight - this.visibleTextHeight;
          scrollBarX = boxX + boxWidth - 8;
          scrollBarY = boxY + 8;
          scrollBarHeight = boxHeight - 21;
          break;
        }
    }
    // With animate false, soft keys are added later from tick.
    if (animate) {
      updateStateFlags();
    }
  }

  public final void startTransition(int delta, int top, int height) {
    // A positive delta closes the curtain starting from open; any other delta opens it starting
    // from closed.
    if (delta > 0) {
      transitionPos = 0;
    } else {
      transitionPos = 12;
    }
    this.transitionDelta = delta;
    this.transitionTop = top;
    this.transitionHeight = height;
    // While closing, soft keys and key state are cleared so input waits for the next state.
    if (delta > 0) {
      setStateRaw(screenState);
    }
  }

  /**
   * Adds the soft keys for the current state; their codes map to arrow frames through
   * scrollIndexes. softKeysReady then lets tick start the slide-ins.
   */
  private void updateStateFlags() {
    switch (screenState) {
      case 0:
      case 1:
      case 2:
        this.addSoftKey(5);
        break;
      case 3:
      case 4:
      case 51:
        this.addSoftKey(4);
        break;
      case 10:
      case 61:
        this.addSoftKey(2);
        break;
      case 11:
        this.addSoftKey(0);
        this.addSoftKey(4);
        break;
      case 50:
        if (menuUsesBack) {
          this.addSoftKey(4);
        }
        this.addSoftKey(0);
        break;
      case 60:
        this.addSoftKey(6);
        break;
      default:
        break;
    }
    this.softKeysReady = true;
  }

  /**
   * Leaves softKeysReady false until updateStateFlags runs.
   */
  private void setStateRaw(int state) {
    this.screenState = state;
    this.clearSoftKeys();
    this.resetKeys();
    this.softKeysReady = false;
  }

  private boolean isTransitionDone() {
    // True only when the curtain has stopped fully closed.
    return transitionDelta == 0 && transitionPos == 12;
  }

  public final void buildMenu(int contentId) {
    menuUsesBack = menuHasBack[contentId];
    int[] arr;
    int count;
    // Ids 8 and 9 build a language list from languageNames, labelled by menuItemTexts; every other
    // id filters the fixed ids of menuItemIds.
    if (contentId != 8 && contentId != 9) {
      arr = menuItemIds[contentId];
      this.menuItemTexts = null;
    } else if (languageNames != null && languageNames.length > 1) {
      count = languageNames.length;
      arr = new int[count];
      this.menuItemTexts = new String[count];
    } else {
      arr = null;
    }
    count = 0;
    // Sized to the full row; count records how many items survive filtering.
    int[] visibleIds = new int[arr.length];
    for (int i = 0; i < arr.length; ++i) {
      int item = arr[i];
      if (contentId != 8 && contentId != 9) {
        // Items are swapped or hidden by state: 20 becomes 19 after a language is chosen, 2
        // becomes 9 with the extra unit, 13 is hidden with fewer than two languages, 18 becomes 17
        // with saved progress outside menu 6, 7 is hidden without sound, and 36 is hidden unless
        // wrapEnabled is set.
        switch (item) {
          case 20:
            if (this.languageSelected) {
              item = 19;
            }
            break;
          case 2:
            if (hasExtraUnit) {
              item = 9;
            }
            break;
          case 13:
            if (languageNames == null || languageNames.length <= 1) {
              continue;
            }
            break;
          case 18:
            if (contentId != 6 && this.savedProgress > 0) {
              item = 17;
            }
            break;
          case 7:
            if (!soundEnabled) {
              continue;
            }
            break;
          case 36:
            if (!wrapEnabled) {
              continue;
            }
            break;
        }
      } else {
        this.menuItemTexts[i] = languageNames[i];
      }
      visibleIds[count++] = item;
    }
    this.setMenu(contentId, visibleIds, count);
    setStateAndLayout(50);
  }

  public final void showHelpPage(int i) {
    // Measures the help text into menuWidths at the text column width before state 51 reads the
    // sizes for its box.
    this.setHelpText(
        i, mainFont, helpTexts[i], menuWidths, textRightX, 8);
    setStateAndLayout(51);
  }

  /**
   * Collects up to two reward messages for state 10; the initial textTimer of 12 delays the first
   * one.
   */
  public final void showMessageList() {
    currentText = null;
    textTimer = 12;
    messageCount = 0;
    textCursor = -1;
    if (hasRewardA) {
      recentMessages[messageCount++] = uiTexts[18];
    }
    if (hasRewardB) {
      recentMessages[messageCount++] = uiTexts[19];
    }
    setStateAndLayout(10);
  }

  /**
   * Shows a uiTexts entry for 28 ticks after a bounce.
   */
  public final void showMessage(int messageId) {
    currentText = uiTexts[messageId];
    textTimer = 28;
    bounceFrame = bounceOffsets.length - 1;
  }

  /**
   * transitionId indexes transitionStart and transitionEnd, so only 0 and 1 are valid.
   */
  public final void startStoryLoop(int transitionId) {
    this.storyIndex = transitionId;
    storyGroup = transitionStart[transitionId];
    storyGroupEnd = transitionEnd[transitionId];
    storyLineIndex = 0;
    storyFinished = false;
    currentText = null;
    textTimer = 0;
    setStateAndLayout(60);
  }

  /**
   * After the last line of a group, it returns with null text and moves to the next group; tick
   * then closes the curtain again and loads that group's board.
   */
  private void nextStoryLine() {
    if (storyGroup > storyGroupEnd) {
      storyFinished = true;
      return;
    }
    int vIdx;
    String rawText;
    int[] vOrder = storyPageGroups[storyGroup];
    if (storyLineIndex >= vOrder.length) {
      currentText = null;
      storyGroup++;
      storyLineIndex = 0;
      return;
    }
    vIdx = vOrder[storyLineIndex];
    currentText = storyTexts[vIdx];
    textCharCount = 0;
    rawText = currentText;
    int pw = this.screenWidth - 4;
    AppCanvas.measureWrappedText(mainFont, rawText, pw, textWidths);
    // The text starts below the 67-pixel board and moves up if its wrapped height would reach
    // footerTop.
    popupTextY =
        popupY + 67;
    int overflow = popupTextY + textWidths[1] + 4
            - footerTop;
    if (overflow > 0) {
      popupTextY -= overflow;
    }
    storyLineIndex++;
  }

  /**
   * The first call reveals the whole line; a call on a fully shown line advances to the next.
   */
  public final void advanceText() {
    if (currentText == null) {
      return;
    }
    boolean truncated = textCharCount < currentText.length();
    textCharCount = currentText.length();
    if (!truncated) {
      nextStoryLine();
    }
  }

  /**
   * Skips past the last group. The next ticks close the curtain and nextStoryLine then sets
   * storyFinished.
   */
  public final void finishStoryLoop() {
    storyGroup = storyGroupEnd + 1;
    currentText = null;
    setStateRaw(60);
  }

  public final void moveSelection(int dx, int dy) {
    switch (screenState) {
      case 11:
        {
          // dx moves across columns and dy across rows of four. Moves outside 0 to 11 are ignored,
          // for example 9 plus one row gives 13, while 3 plus one column continues to 4 on the
          // next row.
          int i = selectedIndex + dx + (dy << 2);
          if (i < 0 || i >= 12) {
            return;
          }
          selectedIndex = i;
          if (selectedIndex == 11) {
            currentText = null;
          } else {
            currentText = upgradeTexts[(selectedIndex << 1) + 1];
            AppCanvas.measureWrappedText(mainFont, currentText, boxWidth - 4, textWidths);
          }
          break;
        }
    }
  }

  public final void applyCounterReward() {
    if (counterRate == 0) return;
    int base = 1200;
    // The reward grows with the counter: rate 2 with counterValue 100 gives 2 * 1200 * 150 / 10000
    // = 36.
    int sz = GameConstants2.rewardRates[transitionAction] * base * (counterValue + 50) / 10000;
    Actor2.addReward(sz);
    // A zero rate ends counting once the 16-tick pause is over.
    counterRate = 0;
    pauseTicks = 16;
  }

  public final void setFlashTimer() {
    // The flash lasts two ticks and is passed to the background and the actors.
    flashTimer = 2;
  }

  /**
   * The pack contents are read in sequence, so the loads must stay in this order. Screen metrics
   * follow: footerTop is 13 pixels above the bottom, and panelWidth subtracts (2 + hudMargin) * 2
   * because addition binds before the shift.
   */
  public final void loadFonts() {
    mainFont = new BitmapFont2("/font-micro_9x12.cf");
    mainFont.setDigitChars(digitChars);
    smallFont = mainFont;
    this.openPack("/preload.bin");
    spinnerSprite = this.loadSprite(60, 35);
    titleBarImage = this.nextImage();
    bulletSprite = this.loadSprite(14, 14);
    arrowSprite = this.loadSprite(12, 12);
    this.closePack();
    this.updateScreenSize();
    screenFullWidth = this.screenWidth;
    screenFullHeight = this.screenHeight;
    footerHeight = 13;
    footerTop = this.screenHeight - footerHeight;
    footerMid = footerTop >> 1;
    centerY = footerMid + (4 + titleBarImage.getHeight() >> 1);
    scrollbarWidth = 9;
    panelWidth = this.screenWidth - (2 + hudMargin << 1);
    textRightX = panelWidth - (4 + scrollbarWidth + 1);
    statLabelX = 2 + hudMarginTop;
    statValueX = 2 + hudMargin + panelWidth - 2;
    labelWrapWidth = this.screenWidth - (16 + hudMarginTop << 1);
    hasHudLayout = true;
  }

  public final void loadImages() {
    // Images are read in pack order. The header gets an offscreen copy for drawHeaderStats, and
    // the last two entries are skipped.
    this.openPack("/ui.bin");
    cardSprite = this.loadSprite(25, 24);
    cardIconImage = this.nextImage();
    cardFrameImage = this.nextImage();
    cardDividerImage = this.nextImage();
    cardTickImage = this.nextImage();
    dividerTileImage = this.nextImage();
    cornerSprite = this.loadSprite(4, 4);
    scrollThumbSprite = this.loadSprite(5, 4);
    headerImage = this.nextImage();
    offscreenImage = Image.createImage(
        headerImage.getWidth(), headerImage.getHeight());
    offscreenGraphics = offscreenImage.getGraphics();
    barBgImage = this.nextImage();
    soundOnImage = this.nextImage();
    panelImage = this.nextImage();
    altitudeOkImage = this.nextImage();
    altitudeWarnImage = this.nextImage();
    starSprite = this.loadSprite(12, 12);
    progressEdgeImage = this.nextImage();
    progressFillImage = this.nextImage();
    popupImage = this.nextImage();
    this.skipImage();
    this.skipImage();
    this.closePack();
  }

  public final void loadTexts() {
    // Old strings are released and garbage collected before loading to lower peak memory.
    menuLabels = null;
    uiTexts = null;
    helpTexts = null;
    upgradeTexts = null;
    storyTexts = null;
    AppCanvas.collectGarbage();
    menuLabels = loadStrings("/menu.bin");
    uiTexts = loadStrings("/misc.bin");
    helpTexts = loadStrings("/help.bin");
    upgradeTexts = loadStrings("/upgrades.bin");
    storyTexts = loadStrings("/story.bin");
    String ver = "1.0.0";
    if (helpTexts != null) {
      helpTexts[0] = AppCanvas.replaceToken(helpTexts[0], "%version%", ver);
    }
  }

  /**
   * Receives every key event with the current state.
   */
  public abstract void onMenuAction(int state, int keyCode, int keyState);

  public abstract String getItemLabel(int index);

  /**
   * Called from state 2 once the curtain has closed.
   */
  public abstract void onCountingDone();

  public final String[] loadStrings(String res) {
    String path = res;
    // Every file except the two locale lists is read with the locale prefix when one is set.
    if (path != "/locales.bin" && path != "/langs.bin" && localePrefix != null) {
      path = "/" + localePrefix + "_" + res.substring(1);
    }
    return super.loadStrings(path);
  }
}
