/**
 * A shot in flight: its centre in pixels, its kind, the hero's direction code it flies in and its
 * animation frame.
 */
public class Projectile {

	public int posX;
	public int posY;
	public int kind;
	public int direction;
	public int frame;
	public int frameTimer;
}
