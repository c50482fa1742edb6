// Plays a frame sequence: each frame held for hold ticks, looped (mode 0) or once (mode 1, then animDone)
public class Animator {

	public int currentFrame = -1;   // the frame shown now, -1 none
	public boolean animDone;
	private byte[] sequence;      // null: frames 0 .. frameCount-1
	private int frameCount;
	private int hold = 1;
	private int mode;
	private int pos;
	private int timer;

	public final void play(byte[] sequence, int hold, int mode) {
		this.sequence = sequence;
		// A hold below 1 counts as 1.
		this.hold = hold > 0 ? hold : 1;
		setPlayMode(mode);
	}

	public final void setFrameCount(int count) {
		sequence = null;
		frameCount = count;
	}

	public final void setPlayMode(int mode) {
		this.mode = mode;
		pos = 0;
		timer = 0;
		animDone = false;
		currentFrame = frameAt(0);
	}

	public final void animate() {
		// Each frame stays for hold calls. Once done, mode 1 stays on the last frame.
		if (animDone || ++timer < hold) return;
		timer = 0;
		int length = sequence != null ? sequence.length : frameCount;
		if (pos + 1 < length) {
			pos++;
		} else if (mode == 0) {
			pos = 0;
		} else {
			animDone = true;
		}
		currentFrame = frameAt(pos);
	}

	private int frameAt(int i) {
		// Returns -1 past the end, and also for an empty sequence.
		if (sequence != null) return i < sequence.length ? sequence[i] : -1;
		return i < frameCount ? i : -1;
	}
}
