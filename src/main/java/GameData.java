/**
 * Holds constant lookup tables of resource paths, timings and sprite geometry. Implementing
 * classes such as SpriteSheets use them by their bare names. Most tables form parallel groups that
 * share one index. The five frame* tables each have 21 rows, and each row's length matches the
 * entry in frameCounts. The four body and offset arrays each have seven entries, and the warp*
 * arrays each have two. Keep each group the same shape when editing.
 */
public interface GameData {

	public static final String[] dataFiles = new String[] { "/aliens.bin", "/enemies.bin", "/actors.bin" };
	public static final String[] imageFiles = new String[] { "/cn.png", "/rsg.png", "/title.png" };

	public static final int[] logoDurations = new int[] { 3000, 3000, 0 };
	public static final int[] sheetLevels = new int[] { 1, 2, 3 };
	/**
	 * Empty, so SpriteSheets.load reads one image into its single sheet and drawFrame takes the
	 * single-sheet branch.
	 */
	public static final int[] extraSheetCounts = new int[0];

	/**
	 * Entry n gives the frame count of row n in the frame* tables; for example, entry 1 is 6 and
	 * frameWidths[1] lists six widths.
	 */
	public static final int[] frameCounts = new int[] { 1, 6, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1 };
	public static final int[][] frameWidths = new int[][] {
		{ 35 }, { 48, 49, 65, 65, 41, 81 }, { 38, 43 }, { 43, 36 }, { 40, 63 }, { 29, 30 }, { 29, 31 }, { 25, 25 }, { 34, 29 }, { 20 }, { 48 }, { 32 }, { 32 }, { 42 }, { 43, 17, 19 }, { 16 }, { 16 }, { 16 }, { 16 }, { 16 }, { 11 } 
	};
	public static final int[][] frameHeights = new int[][] {
		{ 32 }, { 33, 50, 53, 53, 33, 60 }, { 36, 58 }, { 32, 29 }, { 58, 55 }, { 32, 22 }, { 32, 26 }, { 33, 27 }, { 32, 28 }, { 20 }, { 12 }, { 48 }, { 48 }, { 51 }, { 38, 17, 22 }, { 16 }, { 16 }, { 16 }, { 16 }, { 16 }, { 11 } 
	};
	public static final int[][] frameOriginsX = new int[][] {
		{ 17 }, { 24, 24, 32, 32, 20, 38 }, { 21, 22 }, { 21, 18 }, { 21, 45 }, { 14, 16 }, { 14, 16 }, { 11, 12 }, { 14, 14 }, { 10 }, { 0 }, { 16 }, { 16 }, { 21 }, { 21, 8, 0 }, { 8 }, { 8 }, { 8 }, { 8 }, { 8 }, { 5 } 
	};
	public static final int[][] frameOriginsY = new int[][] {
		{ 24 }, { 24, 34, 35, 35, 24, 36 }, { 28, 51 }, { 22, 17 }, { 51, 45 }, { 24, 18 }, { 24, 22 }, { 25, 24 }, { 24, 22 }, { 15 }, { 0 }, { 40 }, { 40 }, { 40 }, { 24, 8, 0 }, { 10 }, { 8 }, { 8 }, { 8 }, { 8 }, { 5 } 
	};
	public static final int[][] frameLayouts = new int[][] {
		{ 3 }, { 3, 3, 3, 3, 1, 1 }, { 3, 1 }, { 3, 1 }, { 1, 1 }, { 3, 1 }, { 3, 1 }, { 3, 1 }, { 3, 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1, 8, 5 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 } 
	};

	public static final int[] bodyWidths = new int[] { 68, 31, 35, 35, 28, 14, 20 };
	public static final int[] bodyHeights = new int[] { 54, 54, 23, 23, 40, 20, 20 };
	public static final int[] offsetsX = new int[] { 34, 15, 17, 17, 14, 7, 10 };
	public static final int[] offsetsY = new int[] { 44, 44, 11, 11, 32, 16, 10 };

	public static final byte[] warpInAnim = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Has the same length (eight) as warpInAnim, with -1 at positions 4 and 7.
	 */
	public static final byte[] warpOutAnim = new byte[] { 8, 9, 10, 11, -1, 12, 13, -1 };

	public static final byte[] shotOffsetX = new byte[] { 0, 0, 20, -20 };
	/**
	 * Works out to { -12, 20, 10, 10 }, paired by index with shotOffsetX, whose entries 2 and 3
	 * differ only in sign.
	 */
	public static final byte[] shotOffsetY = new byte[] { -(11 + 1), 20, 10, 10 };

	/**
	 * 0x1F and 0x2F are 31 and 47.
	 */
	public static final int[] warpWidths = new int[] { 0x1F, 0x2F };
	public static final int[] warpHeights = new int[] { 39, 35 };
	public static final int[] warpOriginsX = new int[] { 20, 23 };
	public static final int[] warpOriginsY = new int[] { 27, 26 };

	public static final byte[][] singleIndices = new byte[][] { {0}, {1}, {2}, {3} };
	/**
	 * rotationSteps, rotationOrder and mirrorOrder are each a permutation of 0..3.
	 */
	public static final byte[] rotationSteps = new byte[] { 1, 3, 2, 0 };
	public static final byte[] rotationOrder = new byte[] { 0, 2, 3, 1 };
	public static final byte[] mirrorOrder = new byte[] { 2, 1, 3, 0 };

	/**
	 * Evaluates to { -9, -9, 9, -8, 2, -1, 2, -1 } and is paired by index with sideEffectY.
	 */
	public static final byte[] sideEffectX = new byte[] { -24 + 15, -24 + 15, (6 * 3) / 2, -8, 2, -1, 2, -1 };
	public static final byte[] sideEffectY = new byte[] { -36, -5, -20, -20, -28, -8, -8, -28 };

	/**
	 * noEffect, selectEffect and cancelEffect each end in -1.
	 */
	public static final byte[] noEffect = new byte[] { -1 };
	public static final byte[] selectEffect = new byte[] { +1, 0, -1 };
	public static final byte[] cancelEffect = new byte[] { 2, 2, -1 };
	public static final byte[] portraitOffsets = new byte[] { -4, -1, 0, -1, -4, -5 * 4 };
}
