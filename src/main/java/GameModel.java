import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The game's flow between GameScreen's states: the main menu, a new game, the next level and the
 * score entry. GameScreen calls finish each time it enters state 4.
 */
public class GameModel implements CommandListener {

	public static final int LAST_DEPTH = 8;

	public Hashtable config = new Hashtable();
	public Level currentLevel;
	public GameScreen screen;
	public Hero hero;
	public String heroName;
	public int depth;

	private List menu;
	private TextBox nameBox;

	public GameModel() {
		screen = new GameScreen(this);
		// MicroEmulator paints in the calling thread only for a thread of this name; otherwise
		// the frame loop's paints are dropped and nothing is ever drawn.
		screen.thread.setName("event-thread");
	}

	public void finish() {
		// a game runs but its level has just ended
		if (hero != null && currentLevel == null) {
			if (hero.hp > 0 && depth < LAST_DEPTH) {
				depth++;
				startLevel();
				return;
			}
			screen.heroName = heroName;
			screen.killerKind = hero.killer;
			screen.heroLevel = (byte) depth;
			screen.gold = hero.gold;
			screen.heroWon = hero.hp > 0;
			hero = null;
			screen.setState(7);
			return;
		}
		menu = new List(Sprites.getText(25), Choice.IMPLICIT);
		for (int item = 0; item < 5; item++) {
			// Continue is offered only while a game runs
			if (item != 1 || hero != null) {
				menu.append(Sprites.getText(20 + item), null);
			}
		}
		menu.setCommandListener(this);
		Midlet.setCurrent(menu);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (displayable == nameBox) {
			heroName = nameBox.getString();
			hero = new Hero(screen, screen);
			depth = 1;
			startLevel();
			return;
		}
		int item = menu.getSelectedIndex();
		if (hero == null && item > 0) {
			item++;
		}
		switch (item) {
			case 0:
				nameBox = new TextBox(Sprites.getText(26), "", 12, TextField.ANY);
				nameBox.addCommand(new Command(Sprites.getText(27), Command.OK, 1));
				nameBox.setCommandListener(this);
				Midlet.setCurrent(nameBox);
				break;
			case 1:
				screen.level = currentLevel;
				screen.setState(5);
				break;
			case 2:
				try {
					screen.saveData = new Roster();
					screen.setState(8);
				} catch (IOException e) {
				}
				break;
			case 3:
				screen.setState(9);
				break;
			default:
				// ends the frame loop, then the program
				screen.thread = null;
				Midlet.instance.notifyDestroyed();
				break;
		}
	}

	private void startLevel() {
		screen.level = currentLevel = new Level(depth, hero);
		screen.setState(5);
	}
}
