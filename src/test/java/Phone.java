import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Midlet in MicroEmulator's Headless host, as the emulator does, and drives it with the
 * phone's keys. Each test gets a new emulator with an empty record store.
 */
public abstract class Phone {

	public static final int UP = -1, DOWN = -2, RIGHT = -4, SOFT1 = -6, FIRE = 53;

	public GameScreen screen;
	public GameModel model;

	@Before
	public void start() throws Exception {
		Midlet.instance = null;
		Headless.main(new String[] { "--device", "phone/device.xml", "--appclassloader", "system", "--rms", "memory", "Midlet" });
		model = Midlet.instance.model;
		screen = model.screen;
	}

	@After
	public void stop() {
		screen.thread = null;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return Display.getDisplay(Midlet.instance).getCurrent();
	}

	public static void press(int keyCode) {
		display().keyPressed(keyCode);
	}

	public static void release(int keyCode) {
		display().keyReleased(keyCode);
	}

	// presses and releases a key, and waits until the screen has taken both
	public static void key(int keyCode) throws InterruptedException {
		press(keyCode);
		release(keyCode);
		boolean[] taken = new boolean[1];
		Display.getDisplay(Midlet.instance).callSerially(() -> taken[0] = true);
		waitFor(() -> taken[0]);
	}

	// from the splash, past the title, to the main menu
	public void menu() throws InterruptedException {
		key(FIRE);
		key(FIRE);
		waitFor(() -> current() instanceof List);
	}

	public static void choose(int item) throws InterruptedException {
		waitFor(() -> current() instanceof List);
		for (int i = 0; i < item; i++) {
			key(DOWN);
		}
		// the list takes the press; Exit leaves no display to release on
		press(FIRE);
	}

	// a new game for hero Ann, once depth 1 is generated
	public Hero newGame() throws InterruptedException {
		menu();
		choose(0);
		waitFor(() -> current() instanceof TextBox);
		((TextBox) current()).setString("Ann");
		model.commandAction(null, current());
		waitFor(() -> screen.level != null && !screen.level.dirty);
		return screen.level.hero;
	}

	// Turns the level into one corridor, (5, 10) to (12, 10), every tile unseen and no monsters,
	// with the hero at its west end.
	public Hero corridor() throws InterruptedException {
		Hero hero = newGame();
		World world = screen.level.world;
		world.enemies.removeAllElements();
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				world.tiles[x][y] = (byte) (x >= 5 && x <= 12 && y == 10 ? 0x80 | world.floorTile : 0x81);
			}
		}
		hero.targetX = hero.posX = 5 << 6;
		hero.targetY = hero.posY = 10 << 6;
		return hero;
	}

	// holds a key down until the condition holds
	public static void hold(int keyCode, Condition condition) throws InterruptedException {
		press(keyCode);
		waitFor(condition);
		release(keyCode);
	}

	public interface Condition {
		boolean holds();
	}

	// waits up to ten seconds
	public static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			Thread.sleep(50);
		}
		if (!condition.holds()) {
			throw new AssertionError("timed out");
		}
	}
}
