import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game 2's camera over the 360-wide world
public final class MenuLayout {

	public int width;
	public int height;
	public int scrollY;

	public int toScreenX(int x) {
		return x;
	}

	public int toScreenY(int y) {
		return y;
	}

	public int anchorY() {
		return 0;
	}

	public int mapX(int x) {
		return x;
	}

	public int wrapX(int x) {
		return x;
	}

	public boolean drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		return true;
	}
}
