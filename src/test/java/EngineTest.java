/*
 * Checks the shared engine's rules through a canvas started once for all tests and one bitmap
 * font. Each test drives static helpers on AppCanvas or PngUtil directly: wrapped text is measured
 * and drawn, %tag% tokens are replaced, a pack is read in order, and a PNG chunk is read,
 * rewritten and read back. The chunk test compares the stored CRC with java.util.zip.CRC32.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The engine's rules that both games rest on: text wrapping, %tag% replacement, the pack reader, PNG chunks
public class EngineTest {

	private static AppCanvas canvas;
	private static BitmapFont2 font;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.startStepped("PngUtil");
		font = new BitmapFont2("/font-omni-w_10x10.cf");
	}

	@Test
	public void wrapsAtSpacesAndNewlinesWithinTheWidth() {
		String text = "one two three four\nfive";
		int width = font.stringWidth("one two ");
		int[] lines = new int[16];
		// Fills lines as widest width, total height, line count, then each line's end offset: "one
		// two" ends at the space at 7, "three" at 13, "four" at the newline at 18, and "five" at
		// the text's end, 23.
		AppCanvas.measureWrappedText(font, text, width, lines);
		assertEquals(4, lines[2]);
		assertArrayEquals(new int[] { 7, 13, 18, 23 }, new int[] { lines[3], lines[4], lines[5], lines[6] });
		assertEquals(font.linesHeight(4), lines[1]);
		assertEquals(font.stringWidth("one two"), lines[0]);
		assertTrue(lines[0] <= width);
		// a word wider than the line stays whole on its own line
		AppCanvas.measureWrappedText(font, "abcdefghij k", font.stringWidth("abc"), lines);
		assertEquals(2, lines[2]);
		assertEquals(10, lines[3]);
	}

	@Test
	public void drawsOnlyTheCharactersShownSoFar() {
		Image screen = Image.createImage(100, 60);
		int[] lines = new int[8];
		AppCanvas.measureWrappedText(font, "ab cd", 1000, lines);
		// A new mutable image starts white, so an all-white screen afterwards means nothing was
		// drawn with no characters shown yet.
		AppCanvas.drawWrappedText(screen.getGraphics(), font, "ab cd", lines, 0, 0, 0, Graphics.LEFT, false);
		int[] pixels = new int[100 * 60];
		screen.getRGB(pixels, 0, 100, 0, 0, 100, 60);
		for (int i = 0; i < pixels.length; i++) assertEquals("nothing drawn at limit 0", 0xFFFFFF, pixels[i] & 0xFFFFFF);
	}

	@Test
	public void replacesEveryTag() {
		assertEquals("5 of 25, 5 left", AppCanvas.replaceTags("%n% of %total%, %n% left", new String[] { "%n%", "%total%" },
				new int[] { 5, 25 }));
		assertEquals("v1.0.0", AppCanvas.replaceToken("v%version%", "%version%", "1.0.0"));
		// A text without the token comes back unchanged.
		assertEquals("no tag", AppCanvas.replaceToken("no tag", "%n%", 3));
	}

	@Test
	public void readsThePackInOrder() {
		canvas.openPack("/preload.bin");
		assertEquals(240, canvas.nextImage().getWidth());
		// Each skip moves past one image without loading it, so loadSprite takes the fourth entry.
		canvas.skipImage();
		canvas.skipImage();
		Sprite list = canvas.loadSprite(96, 98);
		assertEquals(4, list.getFrameCount());
		canvas.closePack();
		try {
			canvas.openPack("/missing.bin");
			throw new AssertionError("a missing pack must fail");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().indexOf("missing.bin") >= 0);
		}
		// Unlike openPack, a missing string file gives null rather than an exception.
		assertNull(canvas.loadStrings("/missing.bin"));
	}

	@Test
	public void writesAChunkBackWithItsCrc() throws Exception {
		byte[] png = canvas.loadBytes("/award0.png");
		byte[] palette = PngUtil.chunk("PLTE", png, null);
		assertEquals(6, palette.length);
		assertTrue(palette[0] != 0);
		for (int i = 0; i < palette.length; i++) palette[i] = 0;
		PngUtil.chunk("PLTE", png, palette);
		assertArrayEquals(palette, PngUtil.chunk("PLTE", png, null));
		int at = indexOf(png, "PLTE");
		CRC32 crc = new CRC32();
		crc.update(png, at, 4 + palette.length);
		// The chunk is laid out as type, 6 data bytes, then the CRC, so the CRC starts 10 bytes
		// after the type.
		int stored = (png[at + 10] & 255) << 24 | (png[at + 11] & 255) << 16 | (png[at + 12] & 255) << 8 | png[at + 13] & 255;
		assertEquals((int) crc.getValue(), stored);
		assertEquals(100, Image.createImage(png, 0, png.length).getWidth());
		assertNull(PngUtil.chunk("tEXt", png, null));
	}

	private static int indexOf(byte[] data, String type) {
		for (int i = 0; i < data.length; i++) if (new String(data, i, 4).equals(type)) return i;
		return -1;
	}
}
