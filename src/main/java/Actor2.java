import javax.microedition.lcdui.Graphics;

// Game 2's actors
public final class Actor2 {

	public static Actor2 active;
	public static boolean hudHidden;

	public int tileX;
	public int tileY;
	public int y;
	public int variant;

	public static void setFlash(int flash) {
	}

	public static void paintAll(Graphics g) {
	}

	public static boolean isWarning() {
		return false;
	}

	public static int fillHeight(int full) {
		return full;
	}

	public static void addReward(int amount) {
	}

	public static Sprite[] loadSprites(int group) {
		return null;
	}

	public static Actor2 obtain() {
		return new Actor2();
	}

	public static Actor2 obtainKind(int kind) {
		return new Actor2();
	}

	public void setup(int type, Sprite[] frames) {
	}

	public void setPosition(int x, int y) {
		tileX = x;
		this.y = tileY = y;
	}
}
