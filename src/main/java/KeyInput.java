import java.util.Hashtable;

/**
 * Key input; keeps the config it is given. GameScreen handles the keys itself.
 */
public class KeyInput implements Input {

	public Hashtable config;

	public KeyInput(Hashtable config) {
		this.config = config;
	}
}
