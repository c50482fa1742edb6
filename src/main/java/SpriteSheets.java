/*
 * Loads a level's sheet art and per-frame tile tables from a resource reader, then draws frames
 * made of up to four quadrants sized in 24-pixel cells. It can also report a per-quadrant byte
 * from the tile table. load must run first, because drawFrame and getTileRow index the arrays it
 * fills. A frame index selects one int of four 8-bit tile entries and one mask of four 4-bit size
 * entries.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheets implements GameData {

	// drawRegion transform codes
	private static final int[] transformCodes = new int[] { javax.microedition.lcdui.game.Sprite.TRANS_NONE,
			javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
			javax.microedition.lcdui.game.Sprite.TRANS_ROT180 };

	/**
	 * Set to -1 while the old data is released, then to the new level before the stream is read.
	 */
	public static int currentLevel;

	private static Image singleSheet;               // used when extraSheetCounts is empty
	private static Image[] sheets;

	private static int[] frameTiles;
	private static int[] frameMasks;
	private static byte[] tileBytes;

	static { currentLevel = -1; }

	/**
	 * Drops the old arrays before collecting garbage so their memory can be reclaimed before new
	 * images load. The stream order is: images, a skipped int, a count with that many tile ints
	 * and mask shorts, another skipped int, then a byte count and the tile bytes.
	 */
	public static void load(AppCanvas reader, int level) {
		currentLevel = -1;
		if (extraSheetCounts.length > 0) sheets = null; else singleSheet = null;
		frameTiles = null;
		frameMasks = null;

		AppCanvas.collectGarbage();
		currentLevel = level;

		int count = extraSheetCounts.length;
		if (count > 0) {
			sheets = new Image[count];
			for (int i = 0; i < count; i++) sheets[i] = reader.nextImage();
		} else {
			singleSheet = reader.nextImage();
		}

		reader.readInt();
		frameTiles = new int[count = reader.readInt()];
		for (int i = 0; i < count; i++) frameTiles[i] = reader.readInt();

		frameMasks = new int[count];
		for (int i = 0; i < count; i++) frameMasks[i] = reader.readShort();

		reader.readInt();
		tileBytes = new byte[count = reader.readInt()];
		reader.readFully(tileBytes);
	}

	public static int drawFrame(Graphics g, int screenX, int screenY, int frameIndex) {
		int sheetCount = extraSheetCounts.length;
		int tiles = frameTiles[frameIndex];
		int masks = frameMasks[frameIndex];
		int drawn = 0;

		// quadrants: 3=top-left, 2=top-right, 1=bottom-left, 0=bottom-right; each has an 8-bit tile entry and a 4-bit size entry
		for (int q = 4; --q >= 0; ) {

			if (masks == 0) break;

			// For q = 3, the width is in bits 14-15 and the height in bits 12-13; a nibble of
			// 0b1001 gives a 48×24 region.
			int w = (masks >> (q << 2) + 2) & 0x3;   // width in 24px cells (0..3)
			int h = (masks >> (q << 2))     & 0x3;   // height in 24px cells (0..3)
			if (w == 0 || h == 0) continue;

			// For q = 2, the entry is bits 16-23: column in bit 23, row in bits 18-22, transform
			// in bits 16-17.
			int sheetX = (tiles >> (q << 3) + 7) & 1;    // source column (0 or 1)
			int sheetY = (tiles >> (q << 3) + 2) & 0x1F; // source row
			int xform  = (tiles >> (q << 3))     & 0x3;  // index into transformCodes

			int dstX = 0, dstY = 0;
			// Places quadrant 3 at (0,0), 2 at (24,0), 1 at (0,24) and 0 at (24,24) from the
			// screen point.
			switch (q) {
				case 0: dstX = 24; dstY = 24; break;
				case 1: dstY = 24; break;
				case 2: dstX = 24; break;
				default: break;
			}

			if (sheetCount > 0) {
				// walk the sheets from the last one down; the first whose row count is not above sheetY takes it
				int i = sheetCount;
				while (--i >= 0) {
					int rows = extraSheetCounts[i];
					if (sheetY >= rows) { sheetY -= rows; break; }
				}
				g.drawRegion(sheets[i], sheetX * 24, sheetY * 24, w * 24, h * 24,
						transformCodes[xform], screenX + dstX, screenY + dstY, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawRegion(singleSheet, sheetX * 24, sheetY * 24, w * 24, h * 24,
						transformCodes[xform], screenX + dstX, screenY + dstY, Graphics.LEFT | Graphics.TOP);
			}
			drawn++;
			// Clearing the drawn nibble lets the check at the top of the loop stop early.
			masks &= ~(0xF << (q << 2));
		}
		return drawn;
	}

	/**
	 * Returns 0 for a negative frame index. For example, entry 0x8D gives column 1, row 3 and
	 * tileBytes index 7, and its bit 0 swaps the result's bits 0 and 1.
	 */
	public static byte getTileRow(int frameIndex, int quadrantIndex) {
		if (frameIndex < 0) return 0;
		int q = quadrantIndex;
		int bits = frameTiles[frameIndex] >> (q << 3);
		int col = bits >> 7 & 1;
		int row = bits >> 2 & 0x1F;
		int swapHigh = bits >> 1 & 1;
		int swapLow  = bits      & 1;
		int r = tileBytes[col + (row << 1)];
		// swap bits 2 and 3
		if (swapHigh > 0) r = r & 0xF3 | ((r & 0x8) >> 1) | ((r & 0x4) << 1);
		// swap bits 0 and 1
		if (swapLow > 0) r = r & 0xFC | ((r & 0x2) >> 1) | ((r & 0x1) << 1);
		return (byte) r;
	}
}
