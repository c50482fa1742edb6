// Game 2's tables: sky zones and their spawns, the charge, upgrades and rewards
public interface GameConstants2 {

	public static final int[] zoneStarts = new int[] { 0, 4000, 9000, 15000, 22000, 30000 };
	public static final int[][] zoneGroups = new int[][] { { 0 }, { 1 }, { 2 }, { 4 }, { 7 } };
	public static final int[][] zoneGroupWeights = new int[][] { { 1 }, { 1 }, { 1 }, { 1 }, { 1 } };
	public static final int[] decorCounts = new int[] { 0, 0, 0, 0, 0 };
	public static final int[][] decorLayouts = new int[][] { {}, {}, {}, {}, {} };
	public static final int[] backdropCounts = new int[] { 0 };
	public static final int[][] backdropLayouts = new int[][] { {} };
	public static final int[] enemyCosts = new int[] { 2, 2, 2, 2, 2 };
	public static final int[] bossOffsets = new int[] { 10 };
	public static final int[] bossOffsetWeights = new int[] { 1 };
	public static final int[] enemyOffsets = new int[] { 10 };
	public static final int[] enemyOffsetWeights = new int[] { 1 };
	public static final int[] flyerIntervals = new int[] { 400, 400, 400, 400, 400 };
	public static final int[] difficultyScales = new int[] { 32, 32, 32, 32, 32, 32 };
	public static final int[] specialVariants = new int[] { 0, 1, 2, 3, 4 };
	public static final int[] flyingChances = new int[] { 20, 20, 20, 20, 20 };
	public static final int[] flyingOffsets = new int[] { 10 };
	public static final int[] flyingOffsetWeights = new int[] { 1 };
	public static final int[] walkerOffsets = new int[] { 10 };
	public static final int[] walkerOffsetWeights = new int[] { 1 };
	public static final int[] walkerIntervals = new int[] { 500, 500, 500, 500, 500 };
	public static final int[] chargeTargets = new int[] { 100, 100, 100, 100, 100, 100 };
	public static final int[][] upgradeCosts = new int[][] {
		{ 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 },
		{ 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 } };
	public static final int[] rewardRates = new int[] { 1, 1, 1, 1, 1, 1 };
	public static final int[] riseRates = new int[] { 5, 5, 5, 5, 5, 5 };
	public static final int[] fallRates = new int[] { -5, -5, -5, -5, -5, -5 };
}
