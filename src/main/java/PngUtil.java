import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Game 1's MIDlet; and PNG chunk access
public final class PngUtil extends MIDlet {

	private static int[] crcTable;

	private Display display;
	private Game gameCanvas;

	public PngUtil() {
		display = Display.getDisplay(this);
		gameCanvas = new Game(this, display);
	}

	public final void startApp() {
		display.setCurrent(gameCanvas);
		gameCanvas.start();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		gameCanvas.stop();
	}

	// the data of png's first chunk of this type (null if none); with data given, writes it there with a new CRC
	public static byte[] chunk(String type, byte[] png, byte[] data) {
		int pos = 8;
		while (pos + 12 <= png.length) {
			int length = AppCanvas.getInt(png, pos);
			if (new String(png, pos + 4, 4).equals(type)) {
				if (data == null) {
					data = new byte[length];
					System.arraycopy(png, pos + 8, data, 0, length);
				} else {
					System.arraycopy(data, 0, png, pos + 8, length);
					AppCanvas.putInt(png, pos + 8 + length, crc(png, pos + 4, length + 4));
				}
				return data;
			}
			pos += length + 12;
		}
		return null;
	}

	// CRC-32 as PNG uses it
	private static int crc(byte[] b, int from, int length) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				crcTable[n] = c;
			}
		}
		int c = -1;
		for (int i = from; i < from + length; i++) c = crcTable[(c ^ b[i]) & 255] ^ (c >>> 8);
		return ~c;
	}
}
