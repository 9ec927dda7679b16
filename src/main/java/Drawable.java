/**
 * Shows a message over the screen for a number of frames.
 */
public interface Drawable {

	public void showMessage(String text, int ticks);
}
