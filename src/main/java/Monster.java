/**
 * A monster of one of four kinds; text 93 + kind names it. State 0 and 1 are its walking frames, 2
 * attacking, 3 dead and 4 dying. Its position stays on whole tiles.
 */
public class Monster extends FloatingText {

	// Per kind: 0 hp, 1 damage, 2 chance of a step in a frame (of 16), 3 chance of a hit in a frame
	// (of 16), 4 how many tiles away it sees the hero, 5 the first depth it lives at, 6 to 8
	// unused, 9 its column on sheet 11.
	public static final int[][] SPRITE_TABLE = {
		{ 3, 2, 5, 3, 5, 1, 0, 0, 0, 0 },
		{ 5, 3, 9, 4, 6, 2, 0, 0, 0, 4 },
		{ 10, 4, 5, 4, 6, 4, 0, 0, 0, 8 },
		{ 16, 6, 7, 5, 7, 6, 0, 0, 0, 12 }
	};

	public int kind;
	public int state;
	public boolean flipped;
	public int hp;

	public Monster(int kind, int tileX, int tileY) {
		this.kind = kind;
		hp = SPRITE_TABLE[kind][0];
		posX = tileX << 6;
		posY = tileY << 6;
	}
}
