/**
 * The base of Hero and Monster: a position in quarter pixels (a tile is 64) and the number that
 * GameScreen floats over it while timer counts down.
 */
public class FloatingText {

	public int posX;
	public int posY;
	public int value;
	public int timer;
}
