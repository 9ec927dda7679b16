import java.util.Random;
import java.util.Vector;

/**
 * The map of a level, 48x48 tiles (bit 0x80 marks a tile not seen yet), its monsters and the hero.
 */
public class World {

	public byte[][] tiles = new byte[48][48];
	public int floorTile;
	public Vector enemies = new Vector();
	public Hero hero;
	private Random random = new Random();

	public World(Hero hero) {
		this.hero = hero;
	}

	public boolean solid(int x, int y) {
		return (Tiles.FLAGS[tiles[x][y] & 0x7f] & Tiles.SOLID) != 0;
	}

	// the live monster on a tile, or null
	Monster monsterAt(int x, int y) {
		for (int i = 0; i < enemies.size(); i++) {
			Monster monster = (Monster) enemies.elementAt(i);
			if (monster.state < 3 && monster.posX >> 6 == x && monster.posY >> 6 == y) {
				return monster;
			}
		}
		return null;
	}

	// a tile a monster may step onto: no wall, no live monster and not the hero's
	boolean free(int x, int y) {
		return !solid(x, y) && (x != (hero.posX + 32) >> 6 || y != (hero.posY + 32) >> 6) && monsterAt(x, y) == null;
	}

	// marks the tiles around the hero seen
	public void beginFrame() {
		int heroX = (hero.posX + 32) >> 6;
		int heroY = (hero.posY + 32) >> 6;
		for (int x = Math.max(0, heroX - 3); x <= Math.min(47, heroX + 3); x++) {
			for (int y = Math.max(0, heroY - 3); y <= Math.min(47, heroY + 3); y++) {
				tiles[x][y] &= 0x7f;
			}
		}
	}

	// Monsters near the hero step toward it, and next to it hit it now and then.
	public void updateMonsters() {
		int heroX = (hero.posX + 32) >> 6;
		int heroY = (hero.posY + 32) >> 6;
		for (int i = 0; i < enemies.size(); i++) {
			Monster monster = (Monster) enemies.elementAt(i);
			if (monster.state >= 3) {
				continue;
			}
			int[] stats = Monster.SPRITE_TABLE[monster.kind];
			int dx = heroX - (monster.posX >> 6);
			int dy = heroY - (monster.posY >> 6);
			int distanceX = Math.abs(dx);
			int distanceY = Math.abs(dy);
			if (distanceX + distanceY <= 1) {
				monster.state = 2;
				if (random.nextInt(16) < stats[3]) {
					int damage = Math.max(1, stats[1] - hero.armor);
					hero.hp = Math.max(0, hero.hp - damage);
					hero.value = damage;
					hero.timer = 6;
					hero.killer = (byte) monster.kind;
				}
			} else if (distanceX <= stats[4] && distanceY <= stats[4] && random.nextInt(16) < stats[2]) {
				// along the longer way first, the other way when that one is blocked
				int stepX = dx > 0 ? 1 : (dx < 0 ? -1 : 0);
				int stepY = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
				boolean alongX = distanceX >= distanceY;
				if (!step(monster, alongX ? stepX : 0, alongX ? 0 : stepY)) {
					step(monster, alongX ? 0 : stepX, alongX ? stepY : 0);
				}
			}
		}
	}

	private boolean step(Monster monster, int stepX, int stepY) {
		int x = (monster.posX >> 6) + stepX;
		int y = (monster.posY >> 6) + stepY;
		if (!free(x, y)) {
			return false;
		}
		monster.posX = x << 6;
		monster.posY = y << 6;
		if (stepX != 0) {
			monster.flipped = stepX < 0;
		}
		monster.state = monster.state == 0 ? 1 : 0;
		return true;
	}

	// dying monsters whose timer has run out are dead
	public void endFrame() {
		for (int i = 0; i < enemies.size(); i++) {
			Monster monster = (Monster) enemies.elementAt(i);
			if (monster.state == 4 && monster.timer <= 0) {
				monster.state = 3;
			}
		}
	}
}
