import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlayRenderer implements Drawable {

    private static MenuLayout renderer;
    public static Image image;
    private static Sprite[] entries = new Sprite[0];
    private static int[] offsets = new int[0];
    private static int refCount;

    /**
     * Must run before draw, which dereferences the stored menu layout.
     */
    public static void attach(Difficulty gameScreen) {
        renderer = gameScreen.menuLayout;
        // Two release calls bring the counter back to this starting value.
        refCount = 2;
    }

    // Counts down and resets the counter to 2 once it reaches zero.
    public static void release() {
        if (--refCount > 0) {
            return;
        }
        refCount = 2;
    }

    public static void draw(Graphics graphics, int camX, int camY) {
        // Shift the given position by a fixed offset before drawing.
        camX -= 143;
        camY -= 192;
        // For example, camera (200, 300) draws the image at (57, 108).
        if (!renderer.drawImage(graphics, image, camX, camY)) {
            return;
        }
    }

    public static void loadImage(Difficulty gameScreen) {
        image = gameScreen.nextImage();
    }
}
