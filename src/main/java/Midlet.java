import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the emulator starts. It creates the game once and shows its screens.
 */
public class Midlet extends MIDlet {

	public static Midlet instance;
	public GameModel model;

	protected void startApp() {
		// a second startApp, after a pause, finds the game already running
		if (model == null) {
			instance = this;
			model = new GameModel();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void setCurrent(Displayable screen) {
		Display.getDisplay(instance).setCurrent(screen);
	}
}
