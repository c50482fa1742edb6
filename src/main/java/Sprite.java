import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames of equal size cut from one image, left to right and top to bottom
public final class Sprite {

	// drawRegion transforms, named by MIDP's game Sprite (whose name this class shares)
	private static final int TRANS_NONE = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
	private static final int TRANS_MIRROR = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
	// by direction: none, rotated 180, 90 and 270 degrees
	private static final int[] dirTransforms = new int[] { TRANS_NONE, javax.microedition.lcdui.game.Sprite.TRANS_ROT180,
			javax.microedition.lcdui.game.Sprite.TRANS_ROT90, javax.microedition.lcdui.game.Sprite.TRANS_ROT270 };

	private static TileMap tileMap;

	private Image image;
	public int width;
	public int height;
	private int columns;
	private int originX;
	private int originY;

	public Sprite(Image image, int width, int height) {
		this.image = image;
		this.width = width;
		this.height = height;
		// Any part column at the right edge is not counted.
		columns = image.getWidth() / width;
	}

	// while a map is set, draw skips (and reports) the frames out of its view
	public static void setTileMap(TileMap map) {
		tileMap = map;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public int getFrameCount() {
		return columns * (image.getHeight() / height);
	}

	public boolean draw(Graphics g, int x, int y, int frame) {
		return drawMirrored(g, x, y, frame, false);
	}

	public void draw(Graphics g, int x, int y, int frame, int anchor) {
		// Frame 7 with 3 columns is column 1, row 2; no view check, the anchor as given.
		g.drawRegion(image, frame % columns * width, frame / columns * height, width, height, TRANS_NONE, x, y, anchor);
	}

	// drawn facing dir (0 up as drawn, 1 down, 2 right, 3 left), turned about the origin
	public boolean drawRotated(Graphics g, int x, int y, int frame, int dir) {
		int left = x - originX;
		int top = y - originY;
		int w = width;
		int h = height;
		switch (dir) {
		// Turned 180 degrees, the origin moves to (width - originX, height - originY).
		case 1: left = x - (width - originX); top = y - (height - originY); break;
		// At 90 and 270 degrees width and height swap, and left and top are chosen so the origin
		// still falls on x, y.
		case 2: left = x - (height - originY); top = y - originX; w = height; h = width; break;
		case 3: left = x - originY; top = y - (width - originX); w = height; h = width; break;
		}
		return drawAt(g, frame, dirTransforms[dir], left, top, w, h);
	}

	public boolean drawMirrored(Graphics g, int x, int y, int frame, boolean mirror) {
		// Mirroring moves the origin's x to width - originX.
		int left = mirror ? x - (width - originX) : x - originX;
		return drawAt(g, frame, mirror ? TRANS_MIRROR : TRANS_NONE, left, y - originY, width, height);
	}

	private boolean drawAt(Graphics g, int frame, int transform, int left, int top, int w, int h) {
		// A negative frame draws nothing and returns false.
		if (frame < 0 || tileMap != null && !tileMap.intersectsView(left, top, w, h)) return false;
		g.drawRegion(image, frame % columns * width, frame / columns * height, width, height, transform, left, top,
				Graphics.TOP | Graphics.LEFT);
		return true;
	}
}
