import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game 2's camera over the 360-wide world: x wraps around, y is a height in pixels (up); the screen's y runs down
public final class MenuLayout {

	public int width;
	public int height;
	public int scrollY;     // the height at the screen's top
	public int scrollX;     // the world x at the screen's left

	// the actor a little below the middle of the screen, the ground no higher than near its bottom; pan looks up
	public void follow(Actor2 a, int pan) {
		scrollX = a.worldX - (width >> 1);
		// Height 200 with pixelY 0 gives max(140, 140) = 140: the actor at screen y 140, 40 below
		// the middle, and the ground 60 above the bottom.
		scrollY = Math.max(a.pixelY + (height >> 1) + 40, height - 60) + pan;
	}

	// the screen x of the copy of x nearest the screen
	public int toScreenX(int x) {
		int sx = wrapX(x);
		// Past half of width + 360 the nearer copy is to the left; with width 240, 350 becomes
		// -10.
		return sx > (width + 360) >> 1 ? sx - 360 : sx;
	}

	public int toScreenY(int y) {
		return scrollY - y;
	}

	// the screen y of the sky's top, where the logo hangs
	public int anchorY() {
		return toScreenY(GameConstants2.zoneStarts[5] * 3 / 16);
	}

	// the screen x of x, 0-359
	public int wrapX(int x) {
		// Java's % keeps the sign, so a negative rest is lifted by 360.
		x = (x - scrollX) % 360;
		return x < 0 ? x + 360 : x;
	}

	// draws at a screen position; false if the image is off the screen
	public boolean drawImage(Graphics g, Image image, int x, int y) {
		if (x >= width || y >= height || x + image.getWidth() <= 0 || y + image.getHeight() <= 0) return false;
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		return true;
	}
}
