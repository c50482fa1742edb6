// Game 2's drawing tables: frame colours, charge bar widths, the splash screens
public interface Drawable {

	// the lines around a text box, from the inside out
	public static final int[] borderColors = new int[] { 0xFF8080C0, 0xFF404080 };
	// per launcher level: the charge bar's width
	public static final int[] barWidths = new int[] { 40, 44, 48, 52, 56, 60 };
	// two logos and the title, then the titles of modes 3 and 5; the logos' time in ms, the title's 0 (waits for a key)
	public static final String[] splashPaths = new String[] { "/logo0.png", "/logo1.png", "/title.png", "/title3.png",
			"/title5.png" };
	public static final int[] splashDurations = new int[] { 2000, 2000, 0 };
}
