// Game 2's tables: sky zones and their spawns, the actors, the charge, upgrades and rewards
public interface GameConstants2 {

	// heights (the hero's y) where the five sky zones start, and the top of the sky; a pixel is 16/3 of them
	public static final int[] zoneStarts = new int[] { 0, 3000, 7000, 12000, 18000, 25000 };
	// per zone: the walker groups (actor types) that its pack holds and spawns, and their weights
	public static final int[][] zoneGroups = new int[][] { { 0 }, { 0, 1 }, { 2, 1 }, { 2, 4 }, { 7, 4 } };
	public static final int[][] zoneGroupWeights = new int[][] { { 1 }, { 2, 1 }, { 2, 1 }, { 1, 1 }, { 2, 1 } };
	// per zone: its props (images after the groups in its pack) and where they sit: triples of image, x, y
	public static final int[] decorCounts = new int[] { 1, 1, 1, 1, 1 };
	public static final int[][] decorLayouts = new int[][] { { 0, 40, 380 }, { 0, 200, 200 }, { 0, 120, 100 }, { 0, 60, 300 },
			{ 0, 150, 150 } };
	// the clouds shared by all zones, and a 480-high layer of them: triples of image, x, y
	public static final int[] backdropCounts = new int[] { 2 };
	public static final int[][] backdropLayouts = new int[][] { { 0, 30, 60, 1, 200, 170, 0, 120, 300, 1, 280, 420 } };
	// flyers per zone: the higher the cost, the fewer balloons (type 8) among the birds (type 6)
	public static final int[] enemyCosts = new int[] { 1, 2, 2, 3, 3 };
	// spawn offsets from the hero: a maximum in 4-pixel steps, picked by weight
	public static final int[] bossOffsets = new int[] { 10, 25 };
	public static final int[] bossOffsetWeights = new int[] { 2, 1 };
	public static final int[] enemyOffsets = new int[] { 10, 25 };
	public static final int[] enemyOffsetWeights = new int[] { 1, 1 };
	public static final int[] flyerIntervals = new int[] { 400, 450, 450, 500, 500 };
	// per difficulty (Difficulty.mode): the flyers' interval in 32nds
	public static final int[] difficultyScales = new int[] { 48, 32, 26, 22, 18, 15, 12 };
	// per zone: the guardian below its top
	public static final int[] specialVariants = new int[] { 0, 1, 2, 3, 4 };
	public static final int[] flyingChances = new int[] { 10, 20, 25, 30, 30 };
	public static final int[] flyingOffsets = new int[] { 20 };
	public static final int[] flyingOffsetWeights = new int[] { 1 };
	public static final int[] walkerOffsets = new int[] { 15, 30 };
	public static final int[] walkerOffsetWeights = new int[] { 1, 1 };
	public static final int[] walkerIntervals = new int[] { 500, 550, 600, 650, 700 };

	// actor types: 0, 2 coins, 1, 4 fuel cans, 3 a flock, 5 a guardian, 6 a bird, 7 stars, 8 a balloon, 9 the hero
	public static final int[] spriteSizes = new int[] { 12, 12, 12, 16, 12, 12, 16, 12, 12, 16, 60, 20, 20, 14, 12, 12, 16,
			20, 20, 28 };
	public static final int[] typeMembers = new int[] { 3, 2, 3, 3, 2, 1, 1, 3, 1, 1 };
	public static final int[] typeSpeeds = new int[] { 0, 0, 1, 3, 0, 0, 4, 1, 2, 0 };
	// what meeting one does: 0 money, 1 fuel, 2 slows the hero, 3 speeds it up and pays, 4 guardian, 5 score
	public static final int[] typeEffects = new int[] { 0, 1, 0, 2, 1, 4, 2, 5, 3 };
	public static final int[] typeAmounts = new int[] { 50, 8, 100, 10, 12, 0, 16, 500, 24 };
	// per guardian variant: the speed that breaks through it (less 8 per hull level); slower loses the ship
	public static final int[] guardSpeeds = new int[] { 40, 60, 80, 100, 120 };

	// per launcher level (upgrade 5): the charge counter's top and its speeds up and down
	public static final int[] chargeTargets = new int[] { 100, 120, 140, 160, 180, 200 };
	public static final int[] riseRates = new int[] { 5, 6, 7, 8, 9, 10 };
	public static final int[] fallRates = new int[] { -8, -9, -10, -11, -12, -13 };
	// per charge counter: its share of the launch speed
	public static final int[] rewardRates = new int[] { 5, 3, 3, 3, 3, 3 };
	// the five levels of each upgrade: engine, fuel tank, boosters, wings, armour, launcher, magnet, hull, sponsor,
	// extra ship, turbo (the twelfth card goes on to the next day)
	public static final int[][] upgradeCosts = new int[][] { { 400, 1200, 3500, 9000, 22000 },
			{ 300, 1000, 3000, 7500, 20000 }, { 800, 2500, 7000, 17000, 40000 }, { 200, 600, 2000, 5000, 12000 },
			{ 250, 800, 2500, 6000, 15000 }, { 350, 1100, 3200, 8000, 20000 }, { 200, 650, 2000, 5500, 14000 },
			{ 450, 1500, 4000, 10000, 25000 }, { 500, 1800, 5000, 12000, 30000 }, { 1000, 2500, 5000, 10000, 20000 },
			{ 300, 1000, 3000, 7500, 17000 }, { 0, 0, 0, 0, 0 } };
}
