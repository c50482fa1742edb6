/*
 * Loads a proportional bitmap font from a resource and draws strings by copying each glyph's slice
 * out of one glyph-strip image. The constructor reads the widths and turns them into x offsets
 * into the strip. stringWidth and drawString both map characters through glyph, so a measured
 * width matches what is drawn. drawNumber swaps digits for the set digit characters before
 * drawing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font (.cf): line height, descent (how far the glyphs reach down from the line's top), first char, char count,
// each char's width, then a PNG of the glyphs in one row
public final class BitmapFont2 {

	public int height;
	public int descent;
	public int letterSpacing;
	private int firstChar;
	private int[] widths;
	private int[] offsets;
	private Image glyphs;
	private char[] digitChars;

	public BitmapFont2(String path) {
		try {
			DataInputStream in = new DataInputStream(AppCanvas.openResource(path));
			height = in.readUnsignedByte();
			descent = in.readUnsignedByte();
			firstChar = in.readUnsignedByte();
			int count = in.readUnsignedByte();
			widths = new int[count];
			offsets = new int[count];
			// Offsets are running sums of the widths: widths 3, 5, 4 give offsets 0, 3, 8.
			for (int i = 0, x = 0; i < count; i++) {
				offsets[i] = x;
				x += widths[i] = in.readUnsignedByte();
			}
			glyphs = Image.createImage(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	// the characters that drawNumber shows for the digits 0-9
	public void setDigitChars(char[] chars) {
		digitChars = chars;
	}

	public int linesHeight(int lines) {
		return lines * height;
	}

	private int glyph(char c) {
		int i = c - firstChar;
		// Characters outside firstChar to firstChar + count - 1 take the index of '?'.
		return i >= 0 && i < widths.length ? i : '?' - firstChar;
	}

	public int stringWidth(String s) {
		int w = 0;
		// The spacing is added after every character, the last included: widths 4 and 5 with
		// spacing 1 give 11.
		for (int i = 0; i < s.length(); i++) w += widths[glyph(s.charAt(i))] + letterSpacing;
		return w;
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) x -= stringWidth(s) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= stringWidth(s);
		// BOTTOM lifts y by the full line height, not by descent.
		if ((anchor & Graphics.VCENTER) != 0) y -= height >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= height;
		for (int i = 0; i < s.length(); i++) {
			int c = glyph(s.charAt(i));
			// A zero-width glyph draws nothing but still moves x on by letterSpacing.
			if (widths[c] > 0) g.drawRegion(glyphs, offsets[c], 0, widths[c], height, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
					x, y, Graphics.TOP | Graphics.LEFT);
			x += widths[c] + letterSpacing;
		}
	}

	public void drawNumber(Graphics g, int n, int x, int y, int anchor) {
		String s = Integer.toString(n);
		if (digitChars != null) {
			char[] c = s.toCharArray();
			// Only the characters '0' to '9' are swapped, so a minus sign stays as it is; the
			// array needs ten entries.
			for (int i = 0; i < c.length; i++) if (c[i] >= '0' && c[i] <= '9') c[i] = digitChars[c[i] - '0'];
			s = new String(c);
		}
		drawString(g, s, x, y, anchor);
	}
}
