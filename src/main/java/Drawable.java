// Game 2's drawing tables: frame colours, charge bar widths, the splash screens
public interface Drawable {

	public static final int[] borderColors = new int[] { 0xFF8080C0, 0xFF404080 };
	public static final int[] barWidths = new int[] { 40, 44, 48, 52, 56, 60 };
	public static final String[] splashPaths = new String[] { "/logo0.png", "/logo1.png", "/title.png", "/title3.png", "/title5.png" };
	public static final int[] splashDurations = new int[] { 3000, 3000, 0 };
}
