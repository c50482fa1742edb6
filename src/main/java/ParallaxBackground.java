import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Parallax background / sky renderer
public final class ParallaxBackground implements GameConstants2, Drawable {

	// configuration

	private static MenuLayout viewport;
	private static int difficulty;
	private static int zoneIndex;

	private static int[] skyColors = new int[] { 0xFFA0C8EA, 0xFF28A2FA, 0xFFA272B0, 0xFF13106C, 0xFF000000 };

	// cloud spawning
	private static int nextCloudAt;
	private static int cloudAngle;
	private static int cloudStartAngle;

	// event scheduling (enemies / enemy groups)
	private static int nextFlyerAt;     // 0 = no more enemies
	private static int nextWalkerAt;       // 0 = no more enemy groups
	private static int nextSpecialAt;     // 0 = no more specials
	private static int spawnBalance;   // non-negative = next flyer is a boss, negative = an enemy

	// logo / gradient strip
	private static Image logoImage;
	private static Image stripeImage;   // 44×24 buffer used for the gradient strip
	private static Graphics bufferGraphics;   // Graphics over stripeImage

	// backdrop images per zone
	private static Image[][] backdropSprites = new Image[5][];
	private static Image[][] decorImages = new Image[5][];   // decorative props

	// sprites of the enemy groups
	private static Sprite[][] groupSprites
			= new Sprite[19][];

	/**
	 * Returns null for a count of zero; drawDecor and drawBackdrop skip a zone whose array is
	 * null.
	 */
	private static Image[] loadImages(AppCanvas canvas, int count) {
		Image[] result = null;
		if (count > 0) {
			result = new Image[count];
			for (int i = 0; i < count; i++)
				result[i] = canvas.nextImage();
		}
		return result;
	}

	public static void loadZones(AppCanvas canvas) {
		for (int zone = 0; zone < 5; zone++) {
			canvas.openPack("/zone" + zone + ".bin");

			// preload enemy group sprites for this zone
			int[] groupIds = zoneGroups[zone];
			for (int k = 0; k < groupIds.length; k++) {
				int groupId = groupIds[k];
				groupSprites[groupId] = Actor2.loadSprites(groupId);
			}

			// decorative props for this zone
			decorImages[zone] = loadImages(canvas, decorCounts[zone]);

			canvas.closePack();
		}
	}

	public static void loadSprites(AppCanvas canvas) {
		// backdrop is shared by all zones
		Image[] shared = loadImages(canvas, backdropCounts[0]);
		int zone = 5;
		// Every zone gets the same array. The backdrop images must precede the logo in the stream.
		while (--zone >= 0)
			backdropSprites[zone] = shared;

		// logo
		logoImage = canvas.nextImage();
	}

	// ─── reset / restart ────────────────────────────────────────────────────────

	public static void reset(MenuLayout v, int diff) {
		viewport = v;
		difficulty = diff;

		// create the 44×24 gradient-strip buffer once
		if (stripeImage == null) {
			stripeImage = Image.createImage(44, 24);
			bufferGraphics = stripeImage.getGraphics();
		}

		zoneIndex = 0;

		// cloud scheduling
		cloudAngle = AppCanvas.random(360);
		nextCloudAt = 675;
		cloudStartAngle = 0;

		// enemy scheduling
		nextFlyerAt = 600;
		nextWalkerAt = 700;
		nextSpecialAt = zoneStarts[1] - 320 - 1600;
		spawnBalance = 0;
	}

	// ─── per-frame update ───────────────────────────────────────────────────────

	public static void update(Actor2 hero) {
		// -- once the next zone's band is on screen, render the blend strip and advance the zone --
		if (zoneIndex + 1 < 5) {
			// Zone starts are scaled by 3/16 to band coordinates, e.g. 3200 becomes 600.
			int bandY = zoneStarts[zoneIndex + 1] * 3 / 16;
			int top = viewport.toScreenY(bandY);
			// This fires once the next band's top reaches the screen top. The strip is rendered
			// only here, once per zone change, and zoneIndex never passes 4.
			if (top >= 0) {
				// colours: c2 = next zone's color, c1 = current zone's color
				int c2 = skyColors[zoneIndex + 1];
				int c1 = skyColors[zoneIndex];

				int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
				int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
				int dr = r1 - r2, dg = g1 - g2, db = b1 - b2;

				// blend from the next colour to the current one across the 24-pix strip
				int[] gradient = new int[24];
				for (int px = 0; px < 24; px++) {
					// Integer division leaves row 23 one 24th short of c1.
					int r = r2 + dr * px / 24;
					int g = g2 + dg * px / 24;
					int b = b2 + db * px / 24;
					// setColor ignores the top byte, so this alpha has no effect.
					gradient[px] = (0xFF << 24) | (r << 16) | (g << 8) | b;
				}

				// draw each row onto the 44-wide strip
				int[] rows = gradient;
				for (int i = rows.length; --i >= 0; ) {
					bufferGraphics.setColor(rows[i]);
					bufferGraphics.fillRect(0, i, 44, 1);
				}

				zoneIndex++;
			}
		}

		// ── clouds ──
		if (viewport.scrollY >= nextCloudAt) {
			nextCloudAt += 480;
			// The previous layer's angle is kept, and drawBackdrop uses it for every layer below
			// the newest.
			cloudStartAngle = cloudAngle;
			cloudAngle += 90 + AppCanvas.random(180);
			if (cloudAngle >= 360) cloudAngle -= 360;
		}

		// ── flying enemies ──
		if (nextFlyerAt > 0 && hero.y >= nextFlyerAt) {
			int spawnY = hero.y + 1600;
			int zone = zoneIndex + 1;
			int zoneTop = zoneStarts[zone];
			if (zone == 5 && spawnY >= zoneTop - 1800) {
				nextFlyerAt = 0;
			} else if (spawnY < zoneTop && spawnY >= zoneTop - 600) {
				// A spawn that would land up to 600 before the next zone start is pushed back by
				// the gap, so it lands at zoneTop instead.
				nextFlyerAt += zoneTop - spawnY;
			} else {
				int enemyCost = (enemyCosts[zoneIndex] + AppCanvas.random(enemyCosts[zoneIndex]));
				int bossCost = (1 + AppCanvas.random(2));
				// Type 6 spawns raise the balance by bossCost and type 8 spawns lower it by
				// enemyCost. With enemyCost 5 and bossCost 1, every fifth or sixth flyer is type
				// 8.
				spawnBalance += bossCost - enemyCost;

				int spawnType;
				int spawnOffsetX;

				if (spawnBalance >= 0) {
					// balance is non-negative — spawn a boss
					spawnType = 8;
					spawnOffsetX = pickOffset(bossOffsets, bossOffsetWeights);
					spawnBalance -= bossCost;
				} else {
					spawnType = 6;
					spawnOffsetX = pickOffset(enemyOffsets, enemyOffsetWeights);
					spawnBalance += enemyCost;
				}

				Actor2 flyer = Actor2.obtain();
				flyer.setup(spawnType, null);
				flyer.setPosition(spawnOffsetX, spawnY);

				// difficultyScales are in 32nds. Interval 400 with scale 48 gives 600; scale 32
				// leaves it unchanged.
				int randomPart = flyerIntervals[zoneIndex] * difficultyScales[difficulty] >> 5;
				nextFlyerAt += randomPart + AppCanvas.random(randomPart);
			}
		}

		// ── special (guardian) spawn ──
		if (nextSpecialAt > 0 && hero.y >= nextSpecialAt) {
			// This is based on nextSpecialAt rather than hero.y. The guardian sits 320 before the
			// zone start however far the hero overshot the trigger.
			int spawnY = nextSpecialAt + 1600;
			Actor2 special = Actor2.obtainKind(5);
			special.setPosition(0, spawnY);
			special.variant = specialVariants[zoneIndex];
			if (zoneIndex + 2 < 5)
				nextSpecialAt = zoneStarts[zoneIndex + 2] - 320 - 1600;
			else
				nextSpecialAt = 0;
		}

		// ── enemy group spawning ──
		if (nextWalkerAt > 0 && hero.y >= nextWalkerAt) {
			int spawnY = hero.y + 1600;
			int zone = zoneIndex + 1;
			int zoneTop = zoneStarts[zone];

			// Both returns in this block leave update, so any step added after this block would be
			// skipped on these frames.
			if (zone == 5 && spawnY >= zoneTop - 1800) {
				nextWalkerAt = 0;
				return;
			}

			// some spawns are a flying group (type 3)
			boolean isFlying = AppCanvas.chance(flyingChances[zone - 1]);
			if (spawnY >= zoneTop + 240) {
				// The last-zone case above has already returned for every spawnY at or past
				// zoneTop - 1800. So zone reaches at most 5 here, and zone - 1 stays a valid table
				// index.
				if (!isFlying) zone++;
			} else if (spawnY >= zoneTop - 600) {
				nextWalkerAt += zoneTop + 240 - spawnY;
				return;
			}

			int groupId;
			int offsetX;

			if (isFlying) {
				groupId = 3;
				offsetX = pickOffset(flyingOffsets, flyingOffsetWeights);
			} else {
				int[] groups = zoneGroups[zone - 1];
				groupId = groups[AppCanvas.pickWeighted(zoneGroupWeights[zone - 1])];
				offsetX = pickOffset(walkerOffsets, walkerOffsetWeights);
			}

			Actor2 enemy = Actor2.obtain();
			enemy.setup(groupId, groupSprites[groupId]);
			enemy.setPosition(offsetX, spawnY);

			int randomPart = walkerIntervals[zone - 1];
			nextWalkerAt += randomPart + AppCanvas.random(randomPart);
			// A flying group delays the next group by one extra interval.
			if (isFlying) nextWalkerAt += randomPart;
		}
	}

	/**
	 * Picks a weighted bucket, takes a random value from its amount, scales it by 4 and picks a
	 * side: base 10 gives -40 or 40.
	 */
	private static int pickOffset(int[] amounts, int[] indexes) {
		int base = AppCanvas.random(amounts[AppCanvas.pickWeighted(indexes)]);
		int dist = base << 2;
		return AppCanvas.randomBoolean() ? -dist : dist;
	}

	// ─── render ─────────────────────────────────────────────────────────────────

	/**
	 * Draws the background.
	 *
	 * @param pass 0 - paint the sky, backdrop, props, overlay and the logo;
	 *             >0 - paint just a solid white fill
	 */
	public static void paint(Graphics g, int pass) {
		if (pass > 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, viewport.width, viewport.height);
			return;
		}

		Graphics graphics = g;
		boolean isLastZone = (zoneIndex == 4);

		// -- sky gradient band --
		// screen tops of the current and the next zone band, and the props' y-offset
		int currentBandY = zoneStarts[zoneIndex] * 3 / 16;
		int currentTop = viewport.toScreenY(currentBandY);
		// In the last zone this reads zoneStarts[5], which update also uses as the spawning
		// cutoff.
		int nextBandY = zoneStarts[zoneIndex + 1] * 3 / 16;
		int nextTop = viewport.toScreenY(nextBandY);

		int offset = currentTop - 24 - 480;
		graphics.setColor(skyColors[zoneIndex]);

		if (currentTop - 24 >= viewport.height) {
			// strip is below the screen; draw solid color for the whole background
			offset = (viewport.height - (480 + (isLastZone ? logoImage.getHeight() : 0)))
					* nextTop
					/ (nextTop + viewport.height - (currentTop - 24));
			offset += isLastZone ? logoImage.getHeight() : 0;
			graphics.fillRect(0, 0, viewport.width, viewport.height);
		} else {
			// solid color down to the strip
			graphics.fillRect(0, 0, viewport.width, currentTop - 24);
		}
		drawDecor(graphics, offset, zoneIndex);
		drawBackdrop(graphics, cloudAngle, nextCloudAt, currentTop, nextTop, zoneIndex);

		// gradient strip at the bottom of the current band
		if (zoneIndex > 0 && currentTop - 24 < viewport.height) {
			for (int tx = 0; tx < viewport.width; tx += 44)
				graphics.drawImage(stripeImage, tx, currentTop - 24, Graphics.TOP | Graphics.LEFT);
		}

		// -- draw the previous zone below the current band --
		if (zoneIndex > 0 && currentTop < viewport.height) {
			graphics.setColor(skyColors[zoneIndex - 1]);
			graphics.fillRect(0, currentTop, viewport.width, viewport.height - currentTop);
			drawDecor(graphics, currentTop, zoneIndex - 1);
			drawBackdrop(graphics, cloudAngle, nextCloudAt, currentTop, nextTop, zoneIndex - 1);
		}

		// -- draw the overlay over the backdrop --
		OverlayRenderer.draw(g, viewport.toScreenX(180), viewport.toScreenY(0));

		// -- draw the logo, centred horizontally --
		int logoX = (viewport.width - logoImage.getWidth()) >> 1;
		int logoY = viewport.anchorY();
		viewport.drawImage(g, logoImage, logoX, logoY);
	}

	private static void drawDecor(Graphics g, int y, int zoneIdx) {
		Image[] decor = decorImages[zoneIdx];
		if (decor == null) return;

		int[] data = decorLayouts[zoneIdx];   // triples: sprite-index, x, y
		int i = 0;
		while (i < data.length) {
			int spriteIdx = data[i++];
			int xPos = viewport.toScreenX(data[i++]);
			int yPos = data[i++];
			viewport.drawImage(g, decor[spriteIdx], xPos, y + yPos);
		}
	}

	private static void drawBackdrop(Graphics g, int zoneAngle,
			int nextCloudAt, int currentTop, int nextTop,
			int drawnZone) {
		Image[] sprites = backdropSprites[drawnZone];
		if (sprites == null) return;
		// No layer starts before 675, the value reset gives nextCloudAt. This check also ends the
		// recursion.
		if (nextCloudAt < 675) return;

		// the current zone is bounded by the next band and the strip; older zones start below the current band
		int threshold = (drawnZone == zoneIndex) ? (nextTop + 12) : (currentTop + 12);
		int lowerBound = currentTop - 36;

		if (drawnZone == 4) {
			threshold += logoImage.getHeight();
		}

		int worldX = viewport.scrollY - nextCloudAt;
		int[] layout = backdropLayouts[0];
		int listIdx = 0;
		while (listIdx < layout.length) {
			int id = layout[listIdx++];

			int sx = viewport.wrapX(layout[listIdx++] + zoneAngle);
			int sy = layout[listIdx++];

			Image img = sprites[id];

			// skip sprites outside the band
			if (worldX + sy < threshold) continue;
			// For the current zone, sprites reaching within 36 above the band top are skipped,
			// which keeps them clear of the 24-pixel strip.
			if (drawnZone == zoneIndex && (worldX + sy + img.getHeight() >= lowerBound)) continue;

			// draw twice so the 360-wide layer wraps around
			while (sx >= 0) sx -= 360;
			viewport.drawImage(g, img, sx, worldX + sy);
			viewport.drawImage(g, img, sx + 360, worldX + sy);
		}
		// Each older layer sits 480 lower on screen. The recursion stops once a layer's 480 span
		// reaches the screen bottom, or its trigger drops below 675 at the check above.
		if (worldX + 480 >= viewport.height)
			return;

		// repeat the layer one step further up with the previous cloud angle
		drawBackdrop(g, cloudStartAngle, nextCloudAt - 480, currentTop, nextTop, drawnZone);
	}
}
