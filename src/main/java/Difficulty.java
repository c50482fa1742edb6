import javax.microedition.lcdui.Display;

// Game 2's flow: logos, title, loading, menus, and the day's flight
public final class Difficulty extends GameScreen2 {

	public static int mode;

	public Difficulty(MainMidlet midlet, Display display) {
		super(midlet, display);
	}

	public void step(int dt) {
		tick(dt);
	}

	public void keyEvent(int key, int code) {
		refreshState(key, code);
	}

	public void onMenuAction(int state, int key, int code) {
	}

	public String getStatLabel(int index) {
		return menuLabels[itemIds[index]];
	}

	public void onCountingDone() {
	}
}
