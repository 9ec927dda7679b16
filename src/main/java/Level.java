import java.util.Random;

/**
 * One depth of the dungeon. rebuildLevel generates its map: rooms joined by corridors, walls
 * around them and void elsewhere, with the hero in the first room, the exit in the last, items
 * and monsters.
 */
public class Level {

	private static final byte[] WALLS = { 1, 2, 3, 4, 5, 8, 9, 10, 11, 12 };
	private static final byte[] ITEMS = { 19, 19, 19, 26, 27, 28, 29, 30, 31, 32 };

	public Hero hero;
	public World world;
	public boolean dirty = true;
	public boolean exited;
	public int depth;
	private Random random = new Random();

	public Level(int depth, Hero hero) {
		this.depth = depth;
		this.hero = hero;
		hero.level = this;
		world = new World(hero);
	}

	public void rebuildLevel() {
		byte[][] tiles = world.tiles;
		byte floor = (byte) (13 + (depth - 1) % 6);
		byte wall = WALLS[(depth - 1) % WALLS.length];
		world.floorTile = floor;
		// rooms as x, y, width, height; each keeps a tile for its walls and one between
		int[][] rooms = new int[8][];
		int count = 0;
		for (int tries = 0; tries < 300 && count < rooms.length; tries++) {
			int width = 4 + random.nextInt(6);
			int height = 4 + random.nextInt(5);
			int x = 2 + random.nextInt(45 - width);
			int y = 2 + random.nextInt(45 - height);
			boolean clear = true;
			for (int i = 0; i < count; i++) {
				int[] room = rooms[i];
				if (x < room[0] + room[2] + 3 && room[0] < x + width + 3 && y < room[1] + room[3] + 3 && room[1] < y + height + 3) {
					clear = false;
				}
			}
			if (clear) {
				rooms[count] = new int[] { x, y, width, height };
				fill(x, y, x + width - 1, y + height - 1, floor);
				if (count > 0) {
					// a corridor from the previous room's centre, across and then up or down
					int[] last = rooms[count - 1];
					int fromX = last[0] + last[2] / 2;
					int fromY = last[1] + last[3] / 2;
					fill(fromX, fromY, x + width / 2, fromY, floor);
					fill(x + width / 2, fromY, x + width / 2, y + height / 2, floor);
				}
				count++;
			}
		}
		for (int x = 1; x < 47; x++) {
			for (int y = 1; y < 47; y++) {
				if (tiles[x][y] == 0 && (tiles[x - 1][y - 1] == floor || tiles[x][y - 1] == floor || tiles[x + 1][y - 1] == floor
						|| tiles[x - 1][y] == floor || tiles[x + 1][y] == floor
						|| tiles[x - 1][y + 1] == floor || tiles[x][y + 1] == floor || tiles[x + 1][y + 1] == floor)) {
					tiles[x][y] = wall;
				}
			}
		}
		int[] first = rooms[0];
		hero.posX = hero.targetX = (first[0] + first[2] / 2) << 6;
		hero.posY = hero.targetY = (first[1] + first[3] / 2) << 6;
		hero.pointer = null;
		int[] last = rooms[count - 1];
		tiles[last[0] + last[2] / 2][last[1] + last[3] / 2] = 25;
		for (int i = 0; i < 4 + depth; i++) {
			int[] room = rooms[random.nextInt(count)];
			int x = room[0] + random.nextInt(room[2]);
			int y = room[1] + random.nextInt(room[3]);
			if (tiles[x][y] == floor && (x << 6 != hero.posX || y << 6 != hero.posY)) {
				tiles[x][y] = ITEMS[random.nextInt(ITEMS.length)];
			}
		}
		// the kinds that live at this depth
		int kinds = 1;
		while (kinds < Monster.SPRITE_TABLE.length && Monster.SPRITE_TABLE[kinds][5] <= depth) {
			kinds++;
		}
		for (int i = 0; i < 2 + 2 * depth; i++) {
			int[] room = rooms[1 + random.nextInt(count - 1)];
			int x = room[0] + random.nextInt(room[2]);
			int y = room[1] + random.nextInt(room[3]);
			if (world.free(x, y)) {
				world.enemies.addElement(new Monster(random.nextInt(kinds), x, y));
			}
		}
		// a scroll, when the hero has one, is read and maps the level
		if (hero.scrolls > 0) {
			hero.scrolls--;
		} else {
			for (int x = 0; x < 48; x++) {
				for (int y = 0; y < 48; y++) {
					tiles[x][y] |= 0x80;
				}
			}
		}
		hero.camera.updateCamera();
		dirty = false;
	}

	// fills the rectangle between two corners
	private void fill(int x1, int y1, int x2, int y2, byte tile) {
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
				world.tiles[x][y] = tile;
			}
		}
	}

	public void dispose() {
		world = null;
		hero.pointer = null;
	}
}
