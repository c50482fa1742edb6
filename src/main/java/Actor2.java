import javax.microedition.lcdui.Graphics;

// Game 2's actors: the hero (active), and the flyers, groups and guardians that ParallaxBackground spawns.
// worldX is a world x (0-359, wraps), y a height (up); pixelY is y in pixels; an actor is drawn up from its pixelY.
public final class Actor2 implements GameConstants2 {

	public static final int HERO = 9;

	public static Actor2 active;
	public static boolean hudHidden;
	public static Difficulty host;
	public static int fuel;
	public static int fuelMax;
	public static boolean crashed;          // the hero met a guardian too slowly and lost its ship
	public static boolean topReached;
	static Actor2[] pool = new Actor2[16];
	private static Sprite[] sprites = new Sprite[10];
	private static int flash;
	private static int ticks;
	private static boolean thrust;
	private static int best;                // the flight's best height in metres (y / 8)

	public int type = -1;                   // -1: free
	public int worldX;
	public int pixelY;
	public int y;
	public int vy;                          // the hero's climb per frame
	public int variant;
	public int members;                     // a bit per group member still there
	private int dx;
	private Sprite sprite;

	// the sprite of a type, the next image of the open pack
	public static Sprite[] loadSprites(int group) {
		// Sizes sit in pairs, width then height: group 3 reads spriteSizes[6] and [7]. The image
		// is the next entry of the open pack.
		sprites[group] = host.loadSprite(spriteSizes[group << 1], spriteSizes[(group << 1) + 1]);
		return new Sprite[] { sprites[group] };
	}

	// a new flight: no actors, the hero on the launch site with a full tank
	public static void reset() {
		// Each flight gets fresh actors, so nothing from the last flight stays in play.
		for (int i = 0; i < pool.length; i++) pool[i] = new Actor2();
		active = new Actor2();
		active.setup(HERO, null);
		active.setPosition(180, 0);
		// The tank grows by 15 per level of upgrade 1: level 2 gives 60.
		fuel = fuelMax = 30 + 15 * host.unitCounts[1];
		hudHidden = crashed = topReached = false;
		best = 0;
	}

	// a free actor; when all are taken, one that stays out of play
	public static Actor2 obtain() {
		for (int i = 0; i < pool.length; i++) if (pool[i].type < 0) return pool[i];
		// This actor is not in the pool, so update and paintAll never reach it.
		return new Actor2();
	}

	public static Actor2 obtainKind(int kind) {
		Actor2 a = obtain();
		a.setup(kind, null);
		return a;
	}

	public void setup(int type, Sprite[] frames) {
		this.type = type;
		sprite = frames != null ? frames[0] : sprites[type];
		// One bit per member: 3 members give 0b111.
		members = (1 << typeMembers[type]) - 1;
		dx = AppCanvas.randomBoolean() ? typeSpeeds[type] : -typeSpeeds[type];
		variant = 0;
	}

	// x is the hero's world x, for the others their offset from the hero
	public void setPosition(int x, int y) {
		if (this != active) x += active.worldX;
		// Java's % keeps the sign, so -5 becomes 355 only after adding 360 and taking % again.
		worldX = (x % 360 + 360) % 360;
		this.y = y;
		pixelY = y * 3 / 16;
	}

	// charge: speed for the launch
	public static void addReward(int amount) {
		active.vy += amount;
	}

	public static boolean isWarning() {
		// The warning covers a quarter of the tank down to 1 unit: with 60, from 15 down.
		return fuel > 0 && fuel * 4 <= fuelMax;
	}

	public static int fillHeight(int full) {
		return full * fuel / fuelMax;
	}

	// the flight is over when the hero falls fast, is back on the ground or at the top of the sky
	public static boolean isOver() {
		// && binds first, so being on the ground counts only while falling.
		return active.vy < -30 || active.y == 0 && active.vy < 0 || topReached;
	}

	// a frame of the flight: the hero climbs, burns fuel while up or fire is held, steers with left and right,
	// earns money and score for each new metre; the others move, leave below the screen, or meet the hero
	public static void update(int keys) {
		ticks++;
		Actor2 h = active;
		int[] level = host.unitCounts;
		thrust = !crashed && !topReached && fuel > 0 && (keys & (1 << AppCanvas.KEY_UP | 1 << AppCanvas.KEY_FIRE)) != 0;
		if (thrust) {
			h.vy += 3 + level[0];
			// Because of the pre-decrement, the low-fuel message shows once, when fuel reaches
			// exactly a quarter.
			if (--fuel == fuelMax >> 2) host.showMessage(25);
		}
		if (topReached) return;
		// Gravity takes 1 per frame, and the climb is capped at 240.
		h.vy = Math.min(h.vy - 1, 240);
		int steer = 2 + level[3];
		if ((keys & 1 << AppCanvas.KEY_LEFT) != 0) h.worldX -= steer;
		if ((keys & 1 << AppCanvas.KEY_RIGHT) != 0) h.worldX += steer;
		h.setPosition(h.worldX, Math.max(0, Math.min(h.y + h.vy, zoneStarts[5])));
		if (h.y == zoneStarts[5]) {
			topReached = true;
			host.moneyAmount += 25000;
			host.showMessage(28);
		}
		// Only metres above best pay. Climbing from 10 to 13 m at level 2 of upgrade 8 gives 36
		// money and 3 score.
		int m = h.y >> 3;
		if (m > best) {
			host.moneyAmount += (m - best) * (4 + 4 * level[8]);
			host.scoreValue += m - best;
			best = m;
		}
		for (int i = 0; i < pool.length; i++) {
			Actor2 a = pool[i];
			if (a.type < 0) continue;
			a.worldX = (a.worldX + a.dx + 360) % 360;
			// An actor is freed once it is more than 40 pixels below the view.
			if (host.menuLayout.toScreenY(a.pixelY) > host.menuLayout.height + 40) a.type = -1;
			else a.meet(h, 4 * level[6]);
		}
	}

	// the members within reach of the hero are taken, each doing what its type does
	private void meet(Actor2 h, int reach) {
		int w = sprite.width;
		int n = typeMembers[type];
		// Doubled values keep halves exact: twice the centre distance is checked against the two
		// heights plus reach.
		if (Math.abs(2 * pixelY + sprite.height - 2 * h.pixelY - h.sprite.height) >= sprite.height + h.sprite.height + reach) return;
		for (int i = 0; i < n; i++) {
			// Members sit w + 4 apart around worldX (3 of width 12 sit at -16, 0 and 16). d is the
			// wrapped distance to the hero, in -180..179.
			int d = ((worldX + (2 * i - n + 1) * (w + 4) / 2 - h.worldX) % 360 + 540) % 360 - 180;
			if ((members & 1 << i) != 0 && Math.abs(2 * d) < w + h.sprite.width + reach) {
				members &= ~(1 << i);
				hit(h);
			}
		}
		if (members == 0) type = -1;
	}

	private void hit(Actor2 h) {
		int amount = typeAmounts[type];
		int[] level = host.unitCounts;
		switch (typeEffects[type]) {
		case 0:
			host.moneyAmount += amount;
			host.scoreValue += amount / 10;
			break;
		case 1:
			fuel = Math.min(fuelMax, fuel + amount);
			break;
		case 2:
			h.vy -= Math.max(2, amount - 3 * level[4]);
			break;
		case 3:
			h.vy += amount + 4 * level[10];
			host.moneyAmount += 10 * amount;
			break;
		case 4:
			// Upgrade 7 lowers the needed climb by 8 per level. Setting fuel to 0 keeps a crashed
			// hero from thrusting.
			if (h.vy >= guardSpeeds[variant] - 8 * level[7]) {
				h.vy >>= 1;
				host.scoreValue += 1000 * (variant + 1);
				host.showMessage(27);
			} else {
				crashed = true;
				fuel = 0;
				h.vy = 0;
				host.shipCount--;
				host.showMessage(26);
			}
			host.setFlashTimer();
			break;
		default:
			host.scoreValue += amount;
		}
	}

	public static void setFlash(int flash) {
		Actor2.flash = flash;
	}

	// the others, each member side by side, then the hero (frame 1 thrusting, 2 flashing or crashed)
	public static void paintAll(Graphics g) {
		MenuLayout v = host.menuLayout;
		for (int i = 0; i < pool.length; i++) {
			Actor2 a = pool[i];
			if (a.type < 0) continue;
			int n = typeMembers[a.type];
			for (int k = 0; k < n; k++) {
				if ((a.members & 1 << k) == 0) continue;
				a.sprite.draw(g, v.toScreenX(a.worldX + (2 * k - n + 1) * (a.sprite.width + 4) / 2), v.toScreenY(a.pixelY),
						a.type == 5 ? a.variant : ticks >> 2 & 1, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		active.sprite.draw(g, v.toScreenX(active.worldX), v.toScreenY(active.pixelY), flash > 0 || crashed ? 2 : thrust ? 1 : 0,
				Graphics.BOTTOM | Graphics.HCENTER);
	}
}
