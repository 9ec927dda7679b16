/**
 * Moves the camera after the hero moves.
 */
public interface Updatable {

	public void updateCamera();
}
