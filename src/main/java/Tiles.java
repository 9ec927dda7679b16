/**
 * Flags of the tile ids 0 to 33: 0x20 animated (drawn as id + 1 on the blink phase), 0x10 drawn
 * over the floor, SOLID for void and walls.
 */
public class Tiles {

	public static final byte SOLID = 0x01;

	public static final byte[] FLAGS = {
		SOLID, SOLID, SOLID, SOLID, SOLID, SOLID, 0, 0,
		SOLID, SOLID, SOLID, SOLID, SOLID, 0, 0,
		0, 0, 0, 0, 0x30, 0, 0, 0,
		0, 0, 0,
		0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0
	};
}
