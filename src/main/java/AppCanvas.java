import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// Engine canvas shared by both games: frame loop, keys, soft keys, menu, help text, resource packs, settings, music
public abstract class AppCanvas extends Canvas implements Runnable {

	// game keys handed to keyEvent; a soft key hands SOFT_KEY + its action
	public static final int KEY_UP = 0;
	public static final int KEY_DOWN = 1;
	public static final int KEY_LEFT = 2;
	public static final int KEY_RIGHT = 3;
	public static final int KEY_FIRE = 5;
	public static final int SOFT_KEY = 8;
	public static final int FRAME_MS = 60;

	public static boolean halted;     // set while the error screen shows: the frame loop stops
	private static AppCanvas instance;
	private static Random rng = new Random();

	public Display display;
	public int screenWidth;
	public int screenHeight;
	public int halfWidth;
	public int halfHeight;
	public int keyStates;                 // bit per game key held down
	private int[] keyQueue = new int[16];
	private int keyCount;
	private int[] softKeys = new int[] { -1, -1 };
	public boolean softKeysReady;

	public int menuId;
	public int[] itemIds;
	public int menuItemCount;
	public int menuSelection;
	public String[] menuItemTexts;

	public int helpPage;
	public int visibleTextHeight;
	public int totalTextHeight;
	private BitmapFont2 helpFont;
	private String helpText;
	private int[] helpLines;
	private int helpWidth;
	private int scrollPos;

	public static final int SOUND_OFF = 0; // settings byte: 1 when the sound is off
	public byte[] settings = new byte[16]; // record 1 of the game's store
	public byte[] progress;               // record 2: the saved game, null if none
	public int savedProgress;
	public boolean languageSelected;
	public boolean soundOn = true;
	public byte[] palette;
	private Player player;
	private int track = -1;

	private DataInputStream pack;
	private boolean running;

	public AppCanvas(Display display) {
		this.display = display;
		instance = this;
		setFullScreenMode(true);
		updateScreenSize();
	}

	public abstract void paintScreen(Graphics g);

	// one frame of the game's flow; dt is the frame time in ms
	public abstract void step(int dt);

	// a key pressed, as a game key (KEY_*, SOFT_KEY + action), and its key code
	public abstract void keyEvent(int key, int code);

	public void start() {
		if (running) return;
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
		playMusic(-1, 0);
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running && !halted) {
			long now = System.currentTimeMillis();
			frame((int) (now - last));
			last = now;
			repaint();
			serviceRepaints();
			long wait = FRAME_MS - (System.currentTimeMillis() - now);
			try {
				// Sleeps at least 5 ms even when a frame overruns, so the key and paint threads
				// get time.
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	// hands on the keys pressed since the last frame, then steps the game
	public final synchronized void frame(int dt) {
		// The queue holds key and code pairs.
		for (int i = 0; i < keyCount; i += 2) keyEvent(keyQueue[i], keyQueue[i + 1]);
		keyCount = 0;
		step(dt);
	}

	protected final synchronized void paint(Graphics g) {
		resetClip(g);
		paintScreen(g);
	}

	protected synchronized void keyPressed(int code) {
		int key = toKey(code);
		if (key < 0) return;
		keyStates |= 1 << key;
		// 16 slots hold 8 presses per frame. Later presses are dropped from the queue but still
		// set keyStates.
		if (keyCount < keyQueue.length) {
			keyQueue[keyCount++] = key;
			keyQueue[keyCount++] = code;
		}
	}

	protected synchronized void keyReleased(int code) {
		int key = toKey(code);
		if (key >= 0) keyStates &= ~(1 << key);
	}

	private int toKey(int code) {
		// These two codes are taken as the left and right soft keys. A side with no action gives
		// no key.
		if (code == -6 || code == -7) {
			int action = softKeys[code == -6 ? 0 : 1];
			return action < 0 ? -1 : SOFT_KEY + action;
		}
		int action = 0;
		try {
			// getGameAction throws IllegalArgumentException for codes it does not know; such a
			// code maps to no key.
			action = getGameAction(code);
		} catch (Exception e) {
		}
		switch (action) {
		case UP: return KEY_UP;
		case DOWN: return KEY_DOWN;
		case LEFT: return KEY_LEFT;
		case RIGHT: return KEY_RIGHT;
		case FIRE: return KEY_FIRE;
		}
		return -1;
	}

	protected void sizeChanged(int w, int h) {
		updateScreenSize();
	}

	public final void updateScreenSize() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		halfWidth = screenWidth >> 1;
		halfHeight = screenHeight >> 1;
	}

	public final void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void resetKeys() {
		keyStates = 0;
		keyCount = 0;
	}

	// soft keys: select-like actions (0-3) sit on the left, back, pause and skip (4-7) on the right
	public final void addSoftKey(int action) {
		// Only one action per side: a later one replaces the earlier.
		softKeys[action >= 4 ? 1 : 0] = action;
	}

	public final int getSoftKey(int side) {
		return softKeys[side];
	}

	public final void clearSoftKeys() {
		softKeys[0] = softKeys[1] = -1;
	}

	// menu: the items' text ids, no row selected until refreshMenu or a key
	public final void setMenu(int id, int[] items, int count) {
		menuId = id;
		itemIds = items;
		menuItemCount = count;
		menuSelection = -1;
	}

	public final void refreshMenu() {
		menuSelection = 0;
	}

	// help text: wrapped to width into lines, rows of them visible, scrolled by getScrollPos/setScrollPos
	public final void setHelpText(int page, BitmapFont2 font, String text, int[] lines, int width, int rows) {
		helpPage = page;
		helpFont = font;
		helpText = text;
		helpLines = lines;
		helpWidth = width;
		measureWrappedText(font, text, width, lines);
		// lines needs room for 3 + the most lines; the help text's height is lines[1].
		totalTextHeight = lines[1];
		visibleTextHeight = font.linesHeight(rows);
		scrollPos = 0;
	}

	public final void drawHelpText(Graphics g, int x, int y, int anchor) {
		g.setClip(x, y, helpWidth, visibleTextHeight);
		if ((anchor & Graphics.HCENTER) != 0) x += helpWidth >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x += helpWidth;
		drawWrappedText(g, helpFont, helpText, helpLines, -1, x, y - scrollPos, anchor, false);
	}

	public final int getScrollPos() {
		return scrollPos;
	}

	public final void setScrollPos(int pos) {
		int max = totalTextHeight - visibleTextHeight;
		// When the text is shorter than the view, max is negative and the position ends at 0.
		scrollPos = pos > max ? max : pos;
		if (scrollPos < 0) scrollPos = 0;
	}

	// wraps text at spaces and '\n' to width: out[0] widest line, out[1] height, out[2] lines, out[3..] line ends
	public static void measureWrappedText(BitmapFont2 font, String text, int width, int[] out) {
		int lines = 0;
		int widest = 0;
		int len = text.length();
		int start = 0;
		// Text past the last slot of out is not measured.
		while (start < len && lines < out.length - 3) {
			int end = start;
			int brk = -1;
			while (end < len && text.charAt(end) != '\n') {
				if (text.charAt(end) == ' ') brk = end;
				// A line breaks only at a space after its start, so a word with no space before it
				// can run past width.
				if (font.stringWidth(text.substring(start, end + 1)) > width && brk > start) {
					end = brk;
					break;
				}
				end++;
			}
			int w = font.stringWidth(text.substring(start, end));
			if (w > widest) widest = w;
			// end is the index of the space, newline or text end. The next line starts after it,
			// so the break char is never drawn.
			out[3 + lines++] = end;
			start = end + 1;
		}
		out[0] = widest;
		out[1] = font.linesHeight(lines);
		out[2] = lines;
	}

	// draws text measured by measureWrappedText, its first limit characters (-1 all); x by anchor, y the top or the bottom
	public static void drawWrappedText(Graphics g, BitmapFont2 font, String text, int[] lines, int limit, int x, int y,
			int anchor, boolean bottom) {
		// With bottom set, y is moved up by the whole text height.
		if (bottom) y -= lines[1];
		int start = 0;
		for (int i = 0; i < lines[2]; i++) {
			int end = lines[3 + i];
			if (limit >= 0 && end > limit) end = limit;
			if (end > start) font.drawString(g, text.substring(start, end), x, y, Graphics.TOP | (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)));
			// Drawing stops on the line that holds the limit.
			if (limit >= 0 && end >= limit) return;
			start = lines[3 + i] + 1;
			y += font.linesHeight(1);
		}
	}

	public static String replaceToken(String text, String token, int value) {
		return replaceToken(text, token, Integer.toString(value));
	}

	public static String replaceToken(String text, String token, String value) {
		int at;
		while ((at = text.indexOf(token)) >= 0) {
			text = text.substring(0, at) + value + text.substring(at + token.length());
		}
		return text;
	}

	public static String replaceTags(String text, String[] tokens, int[] values) {
		for (int i = 0; i < tokens.length; i++) text = replaceToken(text, tokens[i], values[i]);
		return text;
	}

	public static int random(int n) {
		// >>>1 drops the sign, so the remainder is in 0..n-1. n of 0 or less gives 0.
		return n > 0 ? (rng.nextInt() >>> 1) % n : 0;
	}

	public static boolean randomBoolean() {
		return random(2) == 0;
	}

	// true with the given chance in percent
	public static boolean chance(int percent) {
		return random(100) < percent;
	}

	// index picked with the given weights
	public static int pickWeighted(int[] weights) {
		int sum = 0;
		for (int i = 0; i < weights.length; i++) sum += weights[i];
		int r = random(sum);
		int i = 0;
		while (i < weights.length - 1 && (r -= weights[i]) >= 0) i++;
		return i;
	}

	public static void collectGarbage() {
		System.gc();
	}

	// the game's own path of a resource in the JAR
	public static String resourcePath(String path) {
		return instance instanceof GameScreen2 ? BundleManager.rewriteResource2(path) : BundleManager.rewriteResource1(path);
	}

	public static InputStream openResource(String path) throws IOException {
		InputStream in = AppCanvas.class.getResourceAsStream(resourcePath(path));
		// getResourceAsStream returns null for a missing resource; it is turned into an
		// IOException here.
		if (in == null) throw new IOException("no resource " + path);
		return in;
	}

	public static Image loadImage(String path) {
		try {
			InputStream in = openResource(path);
			Image image = Image.createImage(in);
			in.close();
			return image;
		} catch (IOException e) {
			// Load failures become unchecked, so callers need not declare them.
			throw new RuntimeException(e.toString());
		}
	}

	public final byte[] loadBytes(String path) throws IOException {
		InputStream in = openResource(path);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) data.write(buf, 0, n);
		in.close();
		return data.toByteArray();
	}

	// string table: a count, then the strings in UTF; null if the file is missing
	public String[] loadStrings(String path) {
		try {
			DataInputStream in = new DataInputStream(openResource(path));
			String[] strings = new String[in.readShort()];
			for (int i = 0; i < strings.length; i++) strings[i] = in.readUTF();
			in.close();
			return strings;
		} catch (IOException e) {
			return null;
		}
	}

	// packs: entries of an int length and their bytes (images are PNG), read in order
	public final void openPack(String path) {
		closePack();
		try {
			pack = new DataInputStream(openResource(path));
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void closePack() {
		try {
			if (pack != null) pack.close();
		} catch (IOException e) {
		}
		pack = null;
	}

	public final byte[] readBytes() {
		byte[] data = new byte[readInt()];
		readFully(data);
		return data;
	}

	public final Image nextImage() {
		byte[] data = readBytes();
		return Image.createImage(data, 0, data.length);
	}

	public final void skipImage() {
		readBytes();
	}

	public final Sprite loadSprite(int frameWidth, int frameHeight) {
		return new Sprite(nextImage(), frameWidth, frameHeight);
	}

	public final void readPalette() {
		palette = readBytes();
	}

	// count records of a short length and their bytes
	public final byte[][] readTable(int count) {
		byte[][] table = new byte[count][];
		for (int i = 0; i < count; i++) {
			table[i] = new byte[readShort()];
			readFully(table[i]);
		}
		return table;
	}

	public final void readFully(byte[] data) {
		try {
			pack.readFully(data);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int readInt() {
		try {
			return pack.readInt();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int readShort() {
		try {
			return pack.readShort();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int readByte() {
		try {
			return pack.readByte();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	// settings and the saved game, in the record store named after the game's canvas
	public final void readSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore(getClass().getName(), true);
			// Both records are needed. Otherwise settings stay at their defaults and there is no
			// saved game.
			if (rs.getNumRecords() >= 2) {
				byte[] data = rs.getRecord(1);
				// A shorter stored record leaves the rest of settings as they are; a longer one is
				// cut.
				System.arraycopy(data, 0, settings, 0, Math.min(data.length, settings.length));
				progress = rs.getRecord(2);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		savedProgress = progress == null ? 0 : progress.length;
		soundOn = settings[SOUND_OFF] == 0;
	}

	public final void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore(getClass().getName(), true);
			// An empty record stands for no saved game. getRecord gives null for it, so
			// savedProgress reads 0.
			byte[] saved = progress == null ? new byte[0] : progress;
			if (rs.getNumRecords() < 2) {
				// In a new store these adds get ids 1 and 2, the ids read back above.
				rs.addRecord(settings, 0, settings.length);
				rs.addRecord(saved, 0, saved.length);
			} else {
				rs.setRecord(1, settings, 0, settings.length);
				rs.setRecord(2, saved, 0, saved.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		savedProgress = progress == null ? 0 : progress.length;
	}

	// sound on or off, kept in the settings; track plays when it is on
	public final void toggleSound(int track) {
		soundOn = !soundOn;
		settings[SOUND_OFF] = (byte) (soundOn ? 0 : 1);
		saveSettings();
		playMusic(track, 0);
	}

	// an int kept in 4 bytes, high byte first
	public static int getInt(byte[] b, int at) {
		// & 255 stops sign extension: bytes 0, 0, 1, 44 give 300.
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
	}

	public static void putInt(byte[] b, int at, int v) {
		// Shifts by 24, 16, 8 and 0, high byte first.
		for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> 24 - 8 * i);
	}

	// plays /musicN.mid (N = track) looped; -1 or sound off stops the music; no sound device: nothing plays
	public final void playMusic(int track, int loops) {
		// The same track, already playing with sound on, keeps playing rather than restarting.
		if (track == this.track && player != null && soundOn) return;
		try {
			if (player != null) player.close();
		} catch (Exception e) {
		}
		player = null;
		this.track = -1;
		if (track < 0 || !soundOn) return;
		try {
			player = Manager.createPlayer(openResource("/music" + track + ".mid"), "audio/midi");
			// A loop count of -1 repeats without end.
			player.setLoopCount(loops > 0 ? loops : -1);
			player.start();
			this.track = track;
		} catch (Throwable e) {
			player = null;
		}
	}
}
