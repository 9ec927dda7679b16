/*
 * Checks game rules on Hero, World and Level directly, with no emulator. The hero's camera and
 * message callbacks do nothing, and each map is set up by hand.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

	private Hero hero = new Hero(() -> { }, (text, ticks) -> { });

	// a corridor from (5, 10) to (14, 10) with the hero at its west end
	private Level corridor() {
		// Tiles left at 0 are solid void, so only the corridor can be walked.
		Level level = new Level(1, hero);
		level.world.floorTile = 13;
		for (int x = 5; x <= 14; x++) {
			level.world.tiles[x][10] = 13;
		}
		hero.targetX = hero.posX = 5 << 6;
		hero.targetY = hero.posY = 10 << 6;
		return level;
	}

	@Test
	public void eachItemRaisesItsStatAndWallsStopTheHero() {
		Level level = corridor();
		byte[] items = { 19, 26, 27, 28, 29, 30, 31, 32 };
		for (int i = 0; i < items.length; i++) {
			level.world.tiles[6 + i][10] = items[i];
		}
		hero.setDirection((byte) 1);
		// Each tick moves the hero 16 + speed quarter pixels of a tile's 64, so 100 ticks are
		// enough to carry it across all ten tiles.
		for (int i = 0; i < 100; i++) {
			hero.tick();
		}
		assertEquals(14 << 6, hero.posX);
		// Each item that is picked up leaves the floor tile 13 behind.
		assertEquals(13, level.world.tiles[13][10]);
		int[] stats = { hero.gold, hero.potions, hero.scrolls, hero.power, hero.charge, hero.speed, hero.armor, hero.maxHp, hero.hp };
		// Item 32 adds 5 to both maxHp and hp, taking each from 20 to 25.
		assertArrayEquals(new int[] { 10, 1, 1, 5, 5, 4, 2, 25, 25 }, stats);
		assertFalse(level.exited);
	}

	@Test
	public void aHitIsTheDamageLessArmorButAtLeastOne() {
		Level level = corridor();
		Monster monster = new Monster(0, 6, 10);
		level.world.enemies.addElement(monster);
		hero.armor = 5;
		for (int i = 0; i < 1000 && hero.hp == 20; i++) {
			level.world.updateMonsters();
		}
		// Kind 0's damage of 2, less armor 5, is raised to the minimum of 1. In the second loop,
		// kind 3's damage of 6, less armor 2, takes 4.
		assertEquals(19, hero.hp);
		monster.kind = 3;
		hero.armor = 2;
		hero.hp = 20;
		for (int i = 0; i < 1000 && hero.hp == 20; i++) {
			level.world.updateMonsters();
		}
		assertEquals(16, hero.hp);
		assertEquals(3, hero.killer);
	}

	@Test
	public void noShotWithoutItsCost() {
		corridor();
		hero.mana = 4;
		hero.attack();
		assertNull(hero.pointer);
		// Mana rises on every fifth refresh, so it reaches 5, which is exactly the cost of one
		// weapon 0 shot.
		for (int i = 0; i < 5; i++) {
			hero.refresh();
		}
		hero.attack();
		assertEquals(0, hero.mana);
		// one shot at a time
		hero.mana = 20;
		hero.attack();
		assertEquals(20, hero.mana);
		hero.pointer = null;
		hero.weaponType = 1;
		hero.attack();
		assertNull(hero.pointer);
		hero.weaponType = 2;
		hero.charge = 1;
		hero.attack();
		assertEquals(4, hero.pointer.kind);
		assertEquals(0, hero.charge);
	}

	@Test
	public void everyDepthHasItsExitWithinReach() {
		for (int depth = 1; depth <= 8; depth++) {
			Level level = new Level(depth, hero);
			level.rebuildLevel();
			boolean[][] reached = new boolean[48][48];
			reached[hero.posX >> 6][hero.posY >> 6] = true;
			boolean exit = false;
			// Flood fills from the hero's tile and rescans until a pass adds nothing. The border
			// rows and columns are left out because the neighbour checks index x - 1 and x + 1.
			for (boolean grew = true; grew; ) {
				grew = false;
				for (int x = 1; x < 47; x++) {
					for (int y = 1; y < 47; y++) {
						if (!reached[x][y] && !level.world.solid(x, y) && (reached[x - 1][y] || reached[x + 1][y] || reached[x][y - 1] || reached[x][y + 1])) {
							reached[x][y] = grew = true;
							exit |= (level.world.tiles[x][y] & 0x7f) == 25;
						}
					}
				}
			}
			assertTrue(exit);
		}
	}
}
